/*
 * Checks GetReply's column helpers, Record ordering and job-chain parsing directly, then the whole
 * program end to end. In the last test SchedulerStub serves a state file on a free loopback port.
 * GetReply.main runs against it while System.out is captured, and the printed lines are compared
 * with a fixed table.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class GetReplyTest {

	/**
	 * Used only on records whose date is set.
	 */
	static String format(Record r) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(r.getRunningDate());
	}

	/**
	 * alignLeft returns width minus one characters. Input is trimmed and padded with spaces, or
	 * cut and ended with ".." plus a space when too long. For example, "OrderState" at width 10
	 * becomes six letters, "..", and a space. Widths of 3 and 1 leave just ".." and nothing.
	 */
	@Test
	public void columnRules() {
		assertEquals("Steps  ", GetReply.alignLeft(" Steps ", 8));
		assertEquals("OrderS.. ", GetReply.alignLeft("OrderState", 10));
		assertEquals("..", GetReply.alignLeft("Title", 3));
		assertEquals("", GetReply.alignLeft("Title", 1));
		assertEquals("", GetReply.repeatString(" ", 0).toString());
		assertEquals("   ", GetReply.repeatString(" ", 3).toString());
	}

	@Test
	public void recordsSortByDateUndatedLast() {
		Vector records = new Vector();
		Record undated = new Record();
		Record later = new Record();
		later.setRunningDate(new Date(2000));
		Record earlier = new Record();
		earlier.setRunningDate(new Date(1000));
		records.add(undated);
		records.add(later);
		records.add(earlier);
		Collections.sort(records);
		assertEquals(earlier, records.get(0));
		assertEquals(later, records.get(1));
		assertEquals(undated, records.get(2));
	}

	@Test
	public void jobChains() throws Exception {
		// Five nodes give only three records, and they are in node order rather than date order.
		// The next_start_time of "now" is expected to become the far date in the second record.
		// Load takes its chain name from its order's job_chain and its date from in_process_since,
		// not running_since.
		String xml = "<state host='h'><job_chains><job_chain name='orders'>"
				+ "<node><job title='Check' state='stopped' all_steps='5' next_start_time='2026-12-18 06:00:00'><tasks/></job></node>"
				+ "<node><job title='Wait' state='pending' all_steps='1' next_start_time='now'><tasks/></job></node>"
				+ "<node><job title='Load' state='running' all_steps='2'><tasks><task state='running' running_since='2026-12-17 09:00:00'>"
				+ "<order id='4711' state='load' job_chain='other' in_process_since='2026-12-17 09:05:00'/></task></tasks></job></node>"
				+ "<node><job title='Broken' state='pending' all_steps='1'/></node>"
				+ "<node><job title='After' state='pending' all_steps='1'><tasks/></job></node>"
				+ "</job_chain></job_chains></state>";
		// A non-validating parse, since the snippet has no DTD.
		Element state = new SAXBuilder(false).build(new StringReader(xml)).getRootElement();
		Vector records = GetReply.handleJobChains(state);

		assertEquals(3, records.size());
		Record check = (Record) records.get(0);
		assertEquals("orders Check pending -", check.getJobChain() + " " + check.getJobTitle()
				+ " " + check.getState() + " " + check.getOrderId());
		assertEquals("2026-12-18 06:00:00", format(check));
		assertEquals("3000-10-10 00:00:00", format((Record) records.get(1)));
		Record load = (Record) records.get(2);
		assertEquals("other Load running 4711 load", load.getJobChain() + " " + load.getJobTitle()
				+ " " + load.getState() + " " + load.getOrderId() + " " + load.getOrderState());
		assertEquals("2026-12-17 09:05:00", format(load));
	}

	@Test
	public void printsTableFromSchedulerStandIn() throws Exception {
		// Binding port 0 picks a free port, which is then released so the stub can bind it.
		ServerSocket free = new ServerSocket(0);
		String port = String.valueOf(free.getLocalPort());
		free.close();
		// The stub's accept loop never returns, so it runs on its own daemon thread that won't
		// keep the JVM alive after the tests.
		Thread scheduler = new Thread(() -> {
			try {
				SchedulerStub.main(new String[] { "stubs/state.xml", port });
			} catch (Exception e) {
			}
		});
		scheduler.setDaemon(true);
		scheduler.start();
		// Retries every 50 ms until the stub accepts. The probe sends no command, so the stub
		// reads to end of stream and closes it without answering.
		while (true) {
			try {
				new Socket("localhost", Integer.parseInt(port)).close();
				break;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		// Output is captured for comparison, and the finally block restores the real stdout even
		// if main throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetReply.main(new String[] { "localhost", port });
		} finally {
			System.setOut(stdout);
		}

		// Splitting on the platform separator and rejoining with "\n" makes the comparison
		// independent of the line ending.
		String[] lines = printed.toString().split(System.lineSeparator());
		// The header "OrderS.." is cut by alignLeft as in columnRules. A full 19-character
		// timestamp fills its column, so the next column's "-" follows it directly.
		String[] expected = {
			"JobChain           Title                        OrderId  OrderS.. Steps  State        Running Since    Scheduled Time",
			"========           =====                        =======  =======  =====  ========     =============    =============",
			"-                  Nightly backup               -        -        3      stopped        -                  -",
			"-                  Import files                 -        -        4      running        2026-12-17 08:15:00-",
			"orders             Load orders                  4711     load     2      running        2026-12-17 09:05:00-",
			"-                  Cleanup                      -        -        1      pending        -                  2026-12-17 22:00:00",
			"-                  -                            -        -        1      pending        -                  2026-12-17 23:00:00",
			"-                  Daily report                 -        -        2      pending        -                  2026-12-18 06:00:00",
			"-                  Archive                      -        -        1      pending        -                  3000-10-10 00:00:00",
			"-                  Purge                        -        -        1      pending        -                  3000-10-10 00:00:00",
			"orders             Check order                  -        -        5      pending        -                  3000-10-10 00:00:00" };
		assertEquals(String.join("\n", expected), String.join("\n", lines));
	}
}
