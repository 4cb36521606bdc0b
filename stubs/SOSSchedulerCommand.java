import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;

/**
 * Stand-in for the job scheduler's command client library, which can't be had here: sends an
 * XML command over TCP and reads the answer, which the scheduler ends with a NUL byte.
 */
public class SOSSchedulerCommand {

	private Socket socket;

	public SOSSchedulerCommand(String host, int port) throws Exception {
		socket = new Socket(host, port);
	}

	public void sendRequest(String command) throws Exception {
		socket.getOutputStream().write(command.getBytes("ISO-8859-1"));
		socket.getOutputStream().flush();
	}

	public String getResponse() throws Exception {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) > 0)
			answer.write(b);
		return answer.toString("ISO-8859-1");
	}

	public void close() throws Exception {
		socket.close();
	}
}
