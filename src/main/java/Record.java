/*
 * Holds the text columns of one printed row plus an optional date that decides its place when rows
 * are sorted. The date is null until set, and null means undated. compareTo casts its argument to
 * Record, so the rows being sorted must all be Records.
 */
import java.util.Date;

/**
 * One row of the table that GetReply prints. Every text starts as "-", the mark of a column
 * that does not apply; records sort by their date, those without one last.
 */
public class Record implements Comparable {

	private String jobChain = "-";
	private String jobTitle = "-";
	private String orderId = "-";
	private String orderState = "-";
	private String allSteps = "-";
	private String state = "-";
	private String host = "-";
	/**
	 * Stored and returned as the same Date object with no copy, so changing that Date after it is
	 * set moves the record in any later sort.
	 */
	private Date runningDate;

	/**
	 * Traced cases: both dates null gives 0; only this one null gives 1, so it sorts after; only
	 * the other null gives -1; otherwise Date order, so 1000 ms against 2000 ms is negative. A
	 * null argument throws NullPointerException at the cast-and-get.
	 */
	public int compareTo(Object o) {
		Date other = ((Record) o).getRunningDate();
		if (runningDate == null)
			return other == null ? 0 : 1;
		if (other == null)
			return -1;
		return runningDate.compareTo(other);
	}

	public String getJobChain() {
		return jobChain;
	}

	public void setJobChain(String jobChain) {
		this.jobChain = jobChain;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getAllSteps() {
		return allSteps;
	}

	public void setAllSteps(String allSteps) {
		this.allSteps = allSteps;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Date getRunningDate() {
		return runningDate;
	}

	public void setRunningDate(Date runningDate) {
		this.runningDate = runningDate;
	}
}
