import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the job scheduler server, a host program that is not rebuilt here: listens on
 * loopback and answers each XML command with the content of a state file, in
 * <spooler><answer> and ended by a NUL byte.
 *
 * Usage: java -cp target/classes SchedulerStub STATEFILE PORT
 */
public class SchedulerStub {

	static final String COMPLETE = "(?s)\\s*<([^\\s/>]+)[^>]*(/>|>.*</\\1\\s*>)\\s*";

	public static void main(String param[]) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(param[1]), 50,
				InetAddress.getLoopbackAddress());
		while (true) {
			Socket socket = server.accept();
			InputStream in = socket.getInputStream();
			StringBuffer command = new StringBuffer();
			boolean complete = false;
			int b;
			while (!complete && (b = in.read()) != -1)
				complete = command.append((char) b).toString().matches(COMPLETE);
			if (complete) {
				OutputStream out = socket.getOutputStream();
				out.write("<spooler><answer>".getBytes("ISO-8859-1"));
				out.write(Files.readAllBytes(Paths.get(param[0])));
				out.write("</answer></spooler>\0".getBytes("ISO-8859-1"));
				out.flush();
			}
			socket.close();
		}
	}
}
