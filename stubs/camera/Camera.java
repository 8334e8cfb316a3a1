/*
 * Answers cam.cgi requests over HTTP from a state map that starts from fixed defaults and then
 * takes the given settings, sends a generated JPEG datagram every 100 ms while livestream is on,
 * and answers SSDP M-SEARCH with a location pointing at its dd.xml. Requests come in on pool
 * threads and the zoom tick runs on its own thread, so both go through synchronized methods. The
 * first caller becomes the holder, and for 3000 ms after its last request any other address gets
 * err_already_connected. Each tick adds the zoom step to zoom and clamps the result to 0–100. Call
 * start before stop, which expects the ticker and sockets that start opened.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Wi-Fi camera (a device, which can't be had here). It answers cam.cgi over HTTP
 * on port 80 of its address from state that the commands change, streams JPEG frames made as they
 * are sent over UDP from its own address, and answers SSDP M-SEARCH on UDP port 1900 of its address
 * with the location of its device description, which it serves over the same HTTP.
 *
 * Run: java stubs/camera/Camera.java [address=127.0.0.1] [name=Camera] [uuid=...] [batt=3]
 * [remaincapacity=100] and any other state or setting key below, as key=value.
 */
public class Camera {
	private static final int ZOOM_MAX = 100;
	/** where the optical, extended optical, iA and digital parts of the zoom bar end */
	private static final int[] ZOOM_PARTS = { 40, 60, 80, 100 };
	private static final int TICK_MS = 100;
	/** how long the controller that holds the camera keeps it without polling */
	private static final long HOLD_MS = 3000;

	private final Map<String, String> mState = new LinkedHashMap<String, String>();
	private final String mAddress;
	private HttpServer mHttp;
	private DatagramSocket mSsdp;
	private DatagramSocket mStream;
	private ScheduledExecutorService mTicker;
	private InetSocketAddress mStreamTo;
	private int mZoomStep;
	private int mFrame;
	private String mHolder;
	private long mHolderSeen;

	public Camera(Map<String, String> settings) {
		mState.put("address", "127.0.0.1");
		mState.put("name", "Camera");
		mState.put("uuid", "4d454930-0100-1000-8000-000000000001");
		mState.put("batt", "3");
		mState.put("cammode", "rec");
		mState.put("remaincapacity", "100");
		mState.put("livestream", "off");
		mState.put("rec", "off");
		mState.put("halfshutter", "off");
		mState.put("totalpictnum", "0");
		mState.put("curpictnum", "0");
		mState.put("version", "1.0");
		mState.put("zoom", "0");
		mState.put("imagestatus", "1");
		mState.put("scenemode", "off");
		mState.put("intervalrec", "off");
		mState.put("intelligentauto", "off");
		mState.put("blcompensation", "off");
		mState.put("colornightrec", "off");
		mState.put("recmode", "w1920h1080f30p");
		mState.put("pictsize", "w2848h2136");
		mState.putAll(settings);
		mAddress = mState.get("address");
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> settings = new HashMap<String, String>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				settings.put(arg.substring(0, eq), arg.substring(eq + 1));
			}
		}
		Camera camera = new Camera(settings);
		camera.start();
		System.out.println("camera " + camera.get("name") + " (uuid " + camera.get("uuid") + ") at " + camera.mAddress);
	}

	public synchronized String get(String key) {
		return mState.get(key);
	}

	public synchronized void set(String key, String value) {
		mState.put(key, value);
	}

	public void start() throws IOException {
		InetAddress address = InetAddress.getByName(mAddress);
		mHttp = HttpServer.create(new InetSocketAddress(address, 80), 16);
		mHttp.createContext("/cam.cgi", this::camCgi);
		mHttp.createContext("/dd.xml", this::description);
		mHttp.setExecutor(Executors.newCachedThreadPool());
		mHttp.start();

		mStream = new DatagramSocket(new InetSocketAddress(address, 0));
		mSsdp = new DatagramSocket(new InetSocketAddress(address, 1900));
		Thread ssdp = new Thread(this::answerSearches, "ssdp " + mAddress);
		ssdp.setDaemon(true);
		ssdp.start();

		mTicker = Executors.newSingleThreadScheduledExecutor();
		mTicker.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		mTicker.shutdownNow();
		mSsdp.close();
		mStream.close();
		mHttp.stop(0);
	}

	private void answerSearches() {
		byte[] buf = new byte[2048];
		while (!mSsdp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				mSsdp.receive(packet);
				String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
				if (request.startsWith("M-SEARCH")) {
					byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
							+ "LOCATION: http://" + mAddress + ":80/dd.xml\r\nST: upnp:rootdevice\r\n"
							+ "USN: uuid:" + get("uuid") + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
					mSsdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void description(HttpExchange exchange) throws IOException {
		reply(exchange, "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
				+ "<friendlyName>" + get("name") + "</friendlyName><UDN>uuid:" + get("uuid") + "</UDN>"
				+ "</device></root>\n");
	}

	private void camCgi(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String from = exchange.getRemoteAddress().getAddress().getHostAddress();
		reply(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camrply>" + command(from, query) + "</camrply>\n");
	}

	private synchronized String command(String from, Map<String, String> query) {
		long now = System.currentTimeMillis();
		if (mHolder != null && !mHolder.equals(from) && now - mHolderSeen < HOLD_MS) {
			return result("err_already_connected");
		}
		mHolder = from;
		mHolderSeen = now;

		String mode = String.valueOf(query.get("mode"));
		String type = query.get("type");
		String value = query.get("value");
		if (mode.equals("getstate")) {
			StringBuilder state = new StringBuilder(result("ok")).append("<state>");
			for (String key : new String[] { "batt", "cammode", "remaincapacity", "livestream", "rec",
					"halfshutter", "totalpictnum", "curpictnum", "version" }) {
				String v = key.equals("batt") ? get("batt") + "/3" : get(key);
				state.append('<').append(key).append('>').append(v).append("</").append(key).append('>');
			}
			return state.append("</state>").toString();
		} else if (mode.equals("getsetting") && isSetting(type)) {
			return result("ok") + "<settingvalue " + type + "=\"" + get(type) + "\"/>";
		} else if (mode.equals("setsetting") && isSetting(type) && value != null) {
			set(type, value);
			return result("ok");
		} else if (mode.equals("startstream") && value != null) {
			mStreamTo = new InetSocketAddress(from, Integer.parseInt(value));
			set("livestream", "on");
			return result("ok");
		} else if (mode.equals("stopstream")) {
			set("livestream", "off");
			return result("ok");
		} else if (mode.equals("camcmd")) {
			return result(camcmd(String.valueOf(value)));
		}
		return result("err_param");
	}

	private String camcmd(String value) {
		int remain = Integer.parseInt(get("remaincapacity"));
		switch (value) {
		case "capture":
			if (remain <= 0) {
				return "err_critical";
			}
			set("remaincapacity", String.valueOf(remain - 1));
			set("totalpictnum", String.valueOf(Integer.parseInt(get("totalpictnum")) + 1));
			set("curpictnum", get("totalpictnum"));
			return "ok";
		case "recstart":
			set("rec", "on");
			return "ok";
		case "recstop":
			set("rec", "off");
			return "ok";
		case "tele-normal":
			mZoomStep = 2;
			return "ok";
		case "tele-fast":
			mZoomStep = 6;
			return "ok";
		case "wide-normal":
			mZoomStep = -2;
			return "ok";
		case "wide-fast":
			mZoomStep = -6;
			return "ok";
		case "zoomstop":
			mZoomStep = 0;
			return "ok";
		default:
			return "err_param";
		}
	}

	private static boolean isSetting(String type) {
		return type != null && ("scenemode intervalrec intelligentauto blcompensation colornightrec recmode pictsize ")
				.contains(type + " ");
	}

	private static String result(String result) {
		return "<result>" + result + "</result>";
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void tick() {
		int zoom;
		InetSocketAddress to;
		synchronized (this) {
			zoom = Math.max(0, Math.min(ZOOM_MAX, Integer.parseInt(get("zoom")) + mZoomStep));
			set("zoom", String.valueOf(zoom));
			to = "on".equals(get("livestream")) ? mStreamTo : null;
		}
		if (to != null) {
			try {
				byte[] frame = frame(zoom);
				mStream.send(new DatagramPacket(frame, frame.length, to));
			} catch (SocketException e) {
				// stopped
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** One datagram: a 44-byte header (32 + 12 of zoom info) and a JPEG made now. */
	private byte[] frame(int zoom) throws IOException {
		int ratio = 10 + zoom * 3 / 4;
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(30, 60 + (mFrame * 5) % 120, 110));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g.drawString(get("name"), 20, 60);
		g.drawString("frame " + mFrame++, 20, 120);
		g.drawString(String.format("zoom %d.%dx", ratio / 10, ratio % 10), 20, 180);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);

		byte[] data = new byte[44 + jpeg.size()];
		data[0] = (byte) (data.length >> 8);
		data[1] = (byte) data.length;
		data[31] = 12;
		data[33] = 1;
		data[34] = (byte) (ratio >> 8);
		data[35] = (byte) ratio;
		data[36] = (byte) zoom;
		data[37] = 1;
		for (int i = 0; i < ZOOM_PARTS.length; i++) {
			data[38 + i] = (byte) ZOOM_PARTS[i];
		}
		data[43] = (byte) Integer.parseInt(get("imagestatus"));
		System.arraycopy(jpeg.toByteArray(), 0, data, 44, jpeg.size());
		return data;
	}
}
