package host;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the part of the Android host that Robolectric lacks: the accepted side of a local
 * socket, over the Unix domain socket connection that ShadowLocalServerSocket accepted.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	SocketChannel mChannel;

	@Implementation
	protected InputStream getInputStream() throws IOException {
		return Channels.newInputStream(mChannel);
	}

	@Implementation
	protected void close() throws IOException {
		mChannel.close();
	}
}
