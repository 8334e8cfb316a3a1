package host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the part of the Android host that Robolectric lacks: a local server socket. The
 * socket named N listens on the Unix domain socket file N in PAVC_DLNA_SOCKET_DIR (default /tmp),
 * which the pavc_dlna stand-in connects to. Registered in robolectric.properties.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
	private ServerSocketChannel mChannel;
	private Path mPath;

	@Implementation
	protected void __constructor__(String name) throws IOException {
		String dir = System.getenv("PAVC_DLNA_SOCKET_DIR");
		mPath = Path.of(dir != null ? dir : "/tmp", name);
		Files.deleteIfExists(mPath);
		mChannel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		mChannel.bind(UnixDomainSocketAddress.of(mPath));
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		SocketChannel channel = mChannel.accept();
		LocalSocket socket = new LocalSocket();
		ShadowLocalSocket shadow = Shadow.extract(socket);
		shadow.mChannel = channel;
		return socket;
	}

	@Implementation
	protected void close() throws IOException {
		mChannel.close();
		Files.deleteIfExists(mPath);
	}
}
