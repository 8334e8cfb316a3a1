/*
 * Builds the remote-shooting screen as a relative layout. The mode buttons are added at
 * construction. The zoom buttons, shutter button, bottom status bar and live image view are
 * created once, on the first size change, when real dimensions are known. Zoom and mode-button
 * events are forwarded to the host through UiListener and a separate mode-button listener, and
 * onViewCreated tells the host that the children exist. The host then pushes frames, battery,
 * remaining-picture count and stream info in. It also switches the screen between live, standby,
 * preview and no-connection states, each of which rebuilds the shutter button as enabled or
 * disabled.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ILiveStreamListener;
import com.zennolor.avc.cng.lumixremote1.cameraservice.ILiveStreamListener.LiveStreamInfo;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CommonCoord;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;
import com.zennolor.avc.cng.lumixremote1.widget.ModeButtons;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableFigureButton;
import com.zennolor.avc.cng.lumixremote1.widget.RelativeLayoutable;
import com.zennolor.avc.cng.lumixremote1.widget.TextObject;

public class LiveViewLayout extends RelativeLayout implements
        ZoomButtons.ZoomListener, ModeButtons.Listener {

    /**
     * Bounds for the font search in fontTestSize; MIN_FONT_SIZE also serves as that search's step.
     */
    protected static final int MAX_FONT_SIZE = 100;
    protected static final int MIN_FONT_SIZE = 2;
    public static final int NO_ZOOM_MODE = 2;
    public static final int ZOOM_MODE = 1;

    private LiveView mLiveView;
    private ZoomButtons mZoomButtons;

    private RelatableFigureButton mBtnExposure;
    private BottomOfView mBottomOfView;
    private TextObject mNoConnect;

    private UiListener mUiListener;
    private int mWidth, mHeight;

    private boolean mMirrorMode = false;
    /**
     * Set after the first onSizeChanged has built the children, so later size changes do not add
     * them a second time.
     */
    private boolean mOnSizeChanged = false;
    /**
     * Text size used for the no-connection overlay and for the no-remaining-captures dialog.
     */
    private int mTextSize = CoordManager.getY(CommonCoord.TEXT_SIZE_TWENTY);
    private Dialog mNoRemainDialog;

    /**
     * Receives setup-button clicks; it must be set before one arrives, since onSetupButtonClicked
     * calls it without a null check.
     */
    private ModeButtons.Listener mModeButtonListener;

    private ModeButtons mModeButtons;
    private Context mContext;
    /**
     * Starts at IMG_MONITOR, the status in which imgStandbyView shows the enabled exposure button
     * and applies mirror mode.
     */
    private int mImageStatus = LiveStreamInfo.IMG_MONITOR;
    private int mBottomOfViewTextSize;
    private int mBottomOfViewHeight;

    /**
     * Only the mode buttons are built here; the other children wait for onSizeChanged because
     * their sizes come from this view's width and height.
     */
    public LiveViewLayout(Context context) {
        super(context);

        mContext = context;

        if (mOnSizeChanged) {
            mOnSizeChanged = false;
        }

        mModeButtons = new ModeButtons(mContext, ModeButtons.MODE_REC);
        mModeButtons.setListener(this);

        addView(mModeButtons, mModeButtons.getLayoutParams());
    }

    /**
     * Each zoom callback below reaches the host only when a UiListener has been set; otherwise the
     * event is dropped.
     */
    @Override
    public void onZoomInStart() {
        if (mUiListener != null) {
            mUiListener.onZoomInStart();
        }

    }

    @Override
    public void onZoomInEnd() {
        if (mUiListener != null) {
            mUiListener.onZoomInEnd();
        }

    }

    @Override
    public void onZoomOutStart() {
        if (mUiListener != null) {
            mUiListener.onZoomOutStart();
        }

    }

    @Override
    public void onZoomOutEnd() {
        if (mUiListener != null) {
            mUiListener.onZoomOutEnd();
        }

    }

    @Override
    public void onZoomInFastStart() {
        if (mUiListener != null) {
            mUiListener.onZoomInFastStart();
        }

    }

    @Override
    public void onZoomOutFastStart() {
        if (mUiListener != null) {
            mUiListener.onZoomOutFastStart();
        }

    }

    /**
     * Passes the zoom buttons' touch state to the bottom bar; this needs mBottomOfView, which
     * exists only after the first onSizeChanged.
     */
    @Override
    public void onTouchButton(boolean touch) {
        if (touch) {
            mBottomOfView.setZoom(true);
        } else {
            mBottomOfView.setZoom(false);
        }
    }

    @Override
    public void onZoomNoChanged() {
        if (mUiListener != null) {
            mUiListener.onZoomNoChanged();
        }
    }

    /**
     * Record clicks are ignored by this layout.
     */
    @Override
    public void onRecButtonClicked() {
    }

    @Override
    public void onSetupButtonClicked() {
        mModeButtonListener.onSetupButtonClicked();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Height left below the mode buttons; e.g. h = 1000 with mode buttons 100 tall gives
        // mHeight = 900, a bottom bar 90 tall and a live view 810 tall.
        mHeight = h - mModeButtons.getMeasuredHeight();
        mWidth = w;

        mBottomOfViewHeight = mHeight / 10;

        // Children are built only on the first call; later calls only refresh mWidth and mHeight,
        // which noConnectView reads when sizing its overlay.
        if (mOnSizeChanged == false) {
            mZoomButtons = new ZoomButtons(mContext, this, mHeight);
            mZoomButtons.setZoomButtonsListener(this);
            exposureBtnCreate(true);

            // A fresh Paint with default settings, used only to measure font heights.
            Paint paint = new Paint();

            mBottomOfViewTextSize = fontTestSize(mBottomOfViewHeight, paint);

            mBottomOfView = new BottomOfView(mContext, mWidth
                    - CoordManager.getY(CommonCoord.LIVE_VIEW_MARGIN),
                    mBottomOfViewHeight, mBottomOfViewTextSize);
            mBottomOfView.setMargin(RelativeLayoutable.MARGIN_RIGHT,
                    CoordManager.getY(CommonCoord.LIVE_VIEW_MARGIN));
            // Places the bottom bar directly above the mode buttons.
            mBottomOfView.setPosition(RelativeLayoutable.UP_SIDE,
                    mModeButtons, 0);
            addView(mBottomOfView, mBottomOfView.getLayoutParams());

            mLiveView = new LiveView(mContext, mWidth, (mHeight - mBottomOfViewHeight));
            mLiveView.setId(1);
            mLiveView.setMargin(RelativeLayoutable.MARGIN_RIGHT,
                    CoordManager.getY(CommonCoord.LIVE_VIEW_MARGIN));
            addView(mLiveView, mLiveView.getLayoutParams());

            // Called without a null check, so setUiListener must run before the first layout pass;
            // it tells the host that the live view and bottom bar now exist.
            mUiListener.onViewCreated();

            mOnSizeChanged = true;
        }
    }

    /**
     * Creates a new shutter button on every call, so callers remove the old one first to keep only
     * one attached. true gives normal and pressed images and a click that forwards to onExposure;
     * false gives the disabled image and no click handler.
     */
    private void exposureBtnCreate(boolean btnState) {

        mBtnExposure = new RelatableFigureButton(mContext,
                CoordManager.getX(CommonCoord.EXPOSURE_BUTTON_WIDTH),
                CoordManager.getY(CommonCoord.EXPOSURE_BUTTON_HEIGHT));
        mBtnExposure.setPosition(RelativeLayoutable.PARENT_RIGHT);
        mBtnExposure.setPosition(RelativeLayoutable.PARENT_CENTER_VERTICAL);
        mBtnExposure.setMargin(RelativeLayoutable.MARGIN_RIGHT,
                CoordManager.getX(CommonCoord.EXPOSURE_BUTTON_MARGIN));

        if (btnState == true) {
            mBtnExposure.setFigureImageResource(R.drawable.shutter_n, R.drawable.shutter_p);

            mBtnExposure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if (mUiListener != null) {
                        mUiListener.onExposure();
                    }
                }
            });
        } else {
            mBtnExposure.setImageResource(R.drawable.shutter_d);
        }
        addView(mBtnExposure, mBtnExposure.getLayoutParams());
    }

    /**
     * Puts the screen in its no-connection state: a disabled shutter, disabled zoom buttons and a
     * gray mWidth by mHeight overlay showing string resource id. Needs the first onSizeChanged to
     * have run, and returns true in every case.
     */
    public boolean noConnectView(int id) {

        if (mBtnExposure != null) {
            removeView(mBtnExposure);
            exposureBtnCreate(false);
        }

        mZoomButtons.setZoomButtonsEnable(false);

        mNoConnect = new TextObject(mContext, mWidth, mHeight);
        mNoConnect.setText(id);
        mNoConnect.setBackgroundColor(Color.GRAY);
        mNoConnect.setTextSize(mTextSize);
        mNoConnect.setTextColor(Color.WHITE);
        mNoConnect.setGravity(Gravity.CENTER);
        mNoConnect.setMargin(RelativeLayoutable.MARGIN_RIGHT,
                CoordManager.getY(CommonCoord.LIVE_VIEW_MARGIN));
        addView(mNoConnect, mNoConnect.getLayoutParams());

        requestLayout();

        return true;
    }

    /**
     * Undoes noConnectView by removing the overlay; only when a shutter exists is it rebuilt
     * enabled and zoom re-enabled.
     */
    public void removeView() {
        removeView(mNoConnect);

        if (mBtnExposure != null) {
            removeView(mBtnExposure);
            exposureBtnCreate(true);
            mZoomButtons.setZoomButtonsEnable(true);
        }
    }

    /**
     * true builds and shows a new dialog that outside touches cannot close; false dismisses the
     * dialog from the most recent true call.
     */
    public void noCaptureRemainView(boolean view) {
        if (view == true) {
            LinearLayout linear = new LinearLayout(mContext);
            mNoRemainDialog = new Dialog(mContext);
            mNoRemainDialog.setCanceledOnTouchOutside(false);
            mNoRemainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            TextView textview = new TextView(mContext);
            textview.setText(R.string.cmn_msg_remain_zero);
            textview.setTextSize(mTextSize);
            textview.setGravity(Gravity.CENTER);
            linear.setBackgroundColor(Color.BLACK);
            // Keeps the message on a single line instead of wrapping.
            textview.setHorizontallyScrolling(true);
            linear.addView(textview, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            mNoRemainDialog.setContentView(linear,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            mNoRemainDialog.show();
        } else {
            mNoRemainDialog.dismiss();
        }
    }

    /**
     * IMG_MONITOR means live: mirror is applied and the button is enabled. IMG_STANDBY: a message
     * is shown and the button is disabled. IMG_PREVIEW means mirror off and the button is
     * disabled. Any other value removes the button without recreating it.
     */
    public void imgStandbyView(byte view) {
        // Removing first means each state change leaves at most one shutter button attached.
        if (mBtnExposure != null) {
            removeView(mBtnExposure);
        }

        // Stored for setMirrorModeToLiveView, which reads it to keep mirroring off during preview.
        mImageStatus = view;

        // mLiveView is used without a check, so this needs the first onSizeChanged to have run.
        if (mImageStatus == LiveStreamInfo.IMG_MONITOR) {
            mLiveView.setMirrorMode(mMirrorMode);
            mLiveView.enableMsgStandby(false);
            exposureBtnCreate(true);
        } else if (mImageStatus == LiveStreamInfo.IMG_STANDBY) {
            mLiveView.enableMsgStandby(true);
            exposureBtnCreate(false);
        } else if (mImageStatus == LiveStreamInfo.IMG_PREVIEW) {
            mLiveView.setMirrorMode(false);
            mLiveView.enableMsgStandby(false);
            exposureBtnCreate(false);
        }
    }

    public void setUiListener(UiListener uiListener) {
        mUiListener = uiListener;
    }

    public void setModeButtonListener(ModeButtons.Listener ModeButtonlistener) {
        mModeButtonListener = ModeButtonlistener;
    }

    public void setLiveImage(Bitmap bmp) {

        // Frames that arrive before the first onSizeChanged creates mLiveView are dropped.
        if (mLiveView != null) {
            mLiveView.drawImage(bmp);
        }
    }

    /**
     * This and the other bottom-bar setters below need the first onSizeChanged to have run.
     */
    public void setBattery(int val) {
        mBottomOfView.setBattery(val);
    }

    public void setPictureRemain(int val) {
        mBottomOfView.setPictureRemain(val);
    }

    public void setDlnaName(String val) {
        mBottomOfView.setDlnaName(val);
    }

    /**
     * This only stores the flag. It takes effect through imgStandbyView(IMG_MONITOR)
     * or setMirrorModeToLiveView.
     */
    public void setMirrorMode(boolean Mirror) {
        mMirrorMode = Mirror;
    }

    public void setMirrorModeToLiveView() {
        // IMG_PREVIEW keeps mirror forced off.
        if (mImageStatus != LiveStreamInfo.IMG_PREVIEW) {
            // Skipped before the first onSizeChanged creates mLiveView.
            if (mLiveView != null) {
                mLiveView.setMirrorMode(mMirrorMode);
            }
        }
    }

    /**
     * Resets the zoom controls and the bottom bar's zoom display, then blanks the image; all three
     * children must already exist.
     */
    public void disconnected() {
        mZoomButtons.setSlideBtn();
        mBottomOfView.zoomDisconnected();
        mLiveView.viewClear();
    }

    public void setFrameRate(int frameRate) {
        mLiveView.setFrameRate(frameRate);
    }

    public void setInfo(ILiveStreamListener.LiveStreamInfo liveStreamInfo, boolean focus) {
        mBottomOfView.setInfo(liveStreamInfo, focus);
    }

    public void infoCheckAvailable() {
        mBottomOfView.infoCheckAvailable();
    }

    public void zoomBarMemberClear() {
        mBottomOfView.zoomBarMemberClear();
    }

    // Largest font size, one step down, whose line height fits below the given height
    protected static final int fontTestSize(int height, Paint paintTest) {

        // Sizes are tried from 100 downward in steps of 2, and the loop stops before 2, so 100,
        // 98, ..., 4 are tested.
        final int STEP = MIN_FONT_SIZE;
        Paint.FontMetrics metrics;
        int ret = 0;
        float top = 0;
        float bottom = 0;
        boolean decision = false;
        for (ret = MAX_FONT_SIZE; ret > MIN_FONT_SIZE; ret -= STEP) {
            paintTest.setTextSize(ret);
            metrics = paintTest.getFontMetrics();
            // FontMetrics.top is negative above the baseline, so its absolute value plus bottom
            // gives the line height.
            top = Math.abs(metrics.top);
            bottom = metrics.bottom;
            if ((int) (top + bottom) < height) {
                // Drops one more step below the first fit; e.g. if 40 is the first size whose line
                // height is under height, 38 is returned.
                ret -= STEP;
                decision = true;
                break;
            }
        }

        // When no tested size fits, as with a very small height, a scaled default from
        // CoordManager is returned instead.
        if (!decision) {
            ret = CoordManager.getY(CommonCoord.TEXT_SIZE_TWENTY_FIVE);
        }

        return ret;
    }

    /**
     * Host callbacks for exposure clicks, zoom button events and notice that the child views have
     * been created.
     */
    public interface UiListener {
        void onExposure();

        void onZoomInStart();

        void onZoomOutStart();

        void onZoomInEnd();

        void onZoomOutEnd();

        void onZoomInFastStart();

        void onZoomOutFastStart();

        void onZoomNoChanged();

        void onViewCreated();
    }

    public interface ModeButtonsListener {
        void onSetupButtonClicked();
        void onRecButtonClicked();
    }
}
