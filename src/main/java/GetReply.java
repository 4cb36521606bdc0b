/*
 * Queries a scheduler through a SOSSchedulerCommand connection for the state of its jobs and job
 * chains, parses the XML answer with JDOM and prints one fixed-width row per job, task or
 * job-chain entry. main walks the standalone jobs itself and hands job chains to handleJobChains,
 * which uses handleTasks for jobs that have tasks; all of them build Record objects holding title,
 * state, steps, chain, order and one date. Pending and running records are sorted together,
 * stopped ones are put in front unsorted, and alignLeft pads or cuts each column.
 */
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class GetReply {

	/**
	 * Returns one Record per task for chain jobs that have tasks, and one pending Record for every
	 * other job node under each job chain; a failure inside a chain is caught per chain, so later
	 * chains are still scanned.
	 */
	final static Vector handleJobChains(Element state) throws Exception {
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		Vector Records = new Vector();
		String host = state.getAttributeValue("host");

		if (state.getChild("job_chains") != null) {			
			List jobChains = state.getChild("job_chains").getChildren();

			for (int jobChainNo = 0; jobChainNo < jobChains.size(); jobChainNo++) {
				try {
					Element jobChain = (Element) jobChains.get(jobChainNo);

					if (jobChain.getChildren().size() > 0) {
						// The chain's children are treated as nodes; only those with a job child
						// produce records.
						List orderList = jobChain.getChildren();

						for (int orderNo = 0; orderNo < orderList.size(); orderNo++) {
							Element order = (Element) orderList.get(orderNo);

							if (order.getChild("job") != null) {
								Element job = order.getChild("job");

								if (job.getChild("tasks").getChildren().size() > 0) {
									Records.addAll(handleTasks(job, jobChain
											.getAttributeValue("name"), host));
								} else {
									Record r = new Record();
									r.setAllSteps(job
											.getAttributeValue("all_steps"));
									r.setJobTitle(job
											.getAttributeValue("title"));
									// This job state is replaced by "pending" three lines below,
									// so every task-less job node is listed as pending.
									r.setState(job.getAttributeValue("state"));
									r.setJobChain(jobChain
											.getAttributeValue("name"));
									r.setState("pending");
									// A missing or "now" start time has no parseable date, so the
									// fixed date in the else branch is used instead and shows
									// under Scheduled Time.
									if (job.getAttributeValue("next_start_time") != null
											&& !job
													.getAttributeValue(
															"next_start_time")
													.equals("now")) {
										r
												.setRunningDate(getDate(
														job
																.getAttributeValue("next_start_time"),
														dateFormat));
									} else {
										r
												.setRunningDate(getDate(
														"3000-10-10 00:00:00",
														dateFormat));
									}
									Records.add(r);
								} // no tasks
							}
						}
					} // end if
				} catch (Exception e) {
					// Any failure, such as a job without a tasks element, ends the scan of this job
					// chain; records gathered before it are still returned.
					System.out.println(">>>>>" + e.toString());
				}
			} // end for loop
		}
		return Records;
	}

	/**
	 * Builds one Record per task child of the job, starting from the job's title, state and steps
	 * and then letting task and order attributes override them. A date that fails to parse throws
	 * out of this method.
	 */
	final static Vector handleTasks(Element job, String jobChainName,
			String host) throws Exception {
		List tasks = job.getChild("tasks").getChildren();
		Record r;
		Vector Records = new Vector();
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
        Element order ;
		for (int i = 0; i < tasks.size(); i++) {
			r = new Record();
			r.setJobChain(jobChainName);
			r.setHost(host);

			if (!isEmpty(job.getAttributeValue("title")))
				r.setJobTitle(job.getAttributeValue("title"));
			if (!isEmpty(job.getAttributeValue("state")))
				r.setState(job.getAttributeValue("state"));
			if (!isEmpty(job.getAttributeValue("all_steps")))
				r.setAllSteps(job.getAttributeValue("all_steps"));

			Element task = (Element) tasks.get(i);
			if (task.getAttributeValue("running_since") != null) {
				r.setRunningDate(getDate(task.getAttributeValue("running_since"),
						dateFormat));
			}

			if (task.getAttributeValue("state") != null) {
				// The task's own state takes precedence over the job's state.
				r.setState(task.getAttributeValue("state"));
			}
					
			if (task.getChildren().size() > 0) {
				order = task.getChild("order");
			
				if (order != null) {
					// An order attached to the task replaces the passed chain name (main passes
					// "-") and its in_process_since date replaces the running_since date set
					// above.
					r.setJobChain(order.getAttributeValue("job_chain"));
					r.setOrderId(order.getAttributeValue("id"));
					r.setOrderState(order.getAttributeValue("state"));
					r.setRunningDate(getDate(order.getAttributeValue(
					 "in_process_since"), dateFormat));
				}
			
			}
			Records.add(r);
		}
		return Records;
	}

	/**
	 * Synchronized on the class so that a request and the reading of its response are not
	 * interleaved with another call on the same connection.
	 */
	private final static synchronized String getResponse(String cmd,
			SOSSchedulerCommand c) throws Exception {
		c.sendRequest(cmd);
		return c.getResponse();
	}
	
	public static boolean isEmpty (String string){
		return (string == null || string.length() == 0 );		
	}
	
	 /**
	  * A new SimpleDateFormat per call, since instances of that class are not meant to be shared
	  * between threads.
	  */
	 private final static Date getDate(String dateString, String pattern) throws Exception {
		 return new SimpleDateFormat(pattern).parse(dateString);
	 }	 
	 
	 private final static String getDateAsString(Date date, String pattern) throws Exception {
		 return new SimpleDateFormat(pattern).format(date);
	 }

	 // pads the trimmed string with blanks to a column, or cuts it and appends ".. "
	 public static String alignLeft(String strString, int intColumnWidth) {
			String strInput = strString.trim();
			int i1 = strInput.length();
			// The input is already trimmed, so this is (width*n)/n-1, which is width-1 for any
			// non-empty input; an input that is empty after trimming gives a division by zero. For
			// width 20 and "JobChain" (n=8) it gives 19.
			int iCalWidth = (intColumnWidth*i1)/strInput.trim().length()-1;
			
			if (i1 > iCalWidth && iCalWidth >= 3 ) {				
				// Width 10 and "OrderState" (n=10) give 9, so the result is "OrderS.. ", nine
				// characters.
				return (new StringBuffer()).append( strInput.substring(0, (iCalWidth-3)) ).append(".. ").toString();
				
			} else if ( i1 > iCalWidth ) {
				// Reached only for widths of 3 or less, where there is no room for text; width 3
				// gives "..".
				return ".. ".substring(0,iCalWidth);
			    
		        } else  {
				StringBuffer strBuffer = repeatString(" ", iCalWidth);
				// The first n blanks are overwritten, so the result keeps length width-1:
				// "JobChain" plus 11 blanks for width 20.
				strInput = strBuffer.replace(0, i1, strString.trim()).toString();
				return strInput;
			}
	 }
		  
	 /**
	  * Appends s i times; zero or a negative count gives an empty buffer.
	  */
	 public static StringBuffer repeatString(String s, int i) {
		 StringBuffer obj = new StringBuffer();
			for ( ; i > 0; i--)  
				obj.append(s);
			 return obj;
	 }
	 

	static public void main(String param[]) throws Exception {
		String host = param.length > 0 ? param[0] : "gb";
		// A port argument that is not a number ends the program with a NumberFormatException.
		int port = param.length > 1 ? Integer.parseInt(param[1]) : 4444;
		String _cmd = "<show_state what=\"job_chain_jobs\"/>";

		SOSSchedulerCommand c = new SOSSchedulerCommand(host, port);
		StringReader response = new StringReader(getResponse(_cmd, c));
		// Validation is switched off, so the answer is only checked for well-formed XML.
		Document doc = new SAXBuilder(false).build(response);
		Element state;
		Vector pendingStates = new Vector();
		Vector stoppedStates = new Vector();
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
		Element answer = doc.getRootElement().getChild("answer");
		state = answer.getChild("state");
	
		// Both early returns close the connection before leaving, as the normal path does at the
		// end.
		if (state == null) {
			c.close();
			return;
		}
		String host_name = state.getAttributeValue("host");

		Element jobs = state.getChild("jobs");
		if (jobs == null) {
			c.close();
			return;
		}
		
		List jobList = jobs.getChildren();

		System.out.println(new StringBuffer().append(alignLeft("JobChain", 20))
                .append(alignLeft("Title", 30)).append(alignLeft("OrderId", 10)).append(alignLeft("OrderState", 10))
                .append(alignLeft("Steps", 8)).append(alignLeft("State", 14))
                .append(alignLeft("Running Since", 18)).append("Scheduled Time")
                .toString());
		System.out.println(new StringBuffer().append(alignLeft("========", 20)).append(alignLeft("=====", 30))
			.append(alignLeft("=======", 10)).append(alignLeft("=======", 10)).append(alignLeft("=====", 8))
			.append(alignLeft("========", 14)).append(alignLeft("=============", 18))
			    .append("=============").toString());

		// processing jobs
		for (int i = 0; i < jobList.size(); i++) {
			Element job = (Element) jobList.get(i);
			// skipping order jobs with a job chain priority other than "0"
			if ( ((job.getAttributeValue("order").equals("yes")) 
					&& (!job.getAttributeValue("job_chain_priority").equals( "0" )))) {
				continue; //jobs are part of job chain - schedule data will be set there
			}
			
			Record r = new Record();

			if (!isEmpty(job.getAttributeValue("title")))
				r.setJobTitle(job.getAttributeValue("title"));
			r.setState(job.getAttributeValue("state"));
			r.setAllSteps(job.getAttributeValue("all_steps"));
			// Running jobs are expanded into one record per task with "-" as chain; states other
			// than running, pending and stopped produce no row.
			if (job.getAttributeValue("state").equalsIgnoreCase("running")) {
				pendingStates.addAll(handleTasks(job, "-", host_name));
			} else	if (job.getAttributeValue("state").equalsIgnoreCase("pending")) {
					if (job.getAttributeValue("next_start_time") == null
							|| job.getAttributeValue("next_start_time").equals("now")) {
							r.setRunningDate(getDate("3000-10-10 00:00:00", dateFormat));
							pendingStates.add(r);
					   } else	{
						r.setRunningDate(getDate(job.getAttributeValue("next_start_time"), dateFormat));
						pendingStates.add(r);
						}					
			} else if (job.getAttributeValue("state").equalsIgnoreCase("stopped")){	
					stoppedStates.add(r);					
			}
		}

        pendingStates.addAll(handleJobChains(state));		  		
        // Collections.sort needs the Record objects to be mutually comparable; running and pending
        // entries from both sources are ordered together here.
        Collections.sort(pendingStates);
        // Stopped jobs go to the front in job-list order and are not part of the sort.
        pendingStates.addAll(0, stoppedStates);
		
		Record r1;
		
			for (int k = 0; k < pendingStates.size(); k++) {
			 r1 = (Record) pendingStates.get(k); 
			 String runningDate ="-";
			 String startTime ="-";
				 		
					if (r1.getRunningDate() != null) {
						// A record whose state begins with "running" shows its date under Running
						// Since; any other state shows it under Scheduled Time, and a record
						// without a date shows "-" in both.
						if (r1.getState().matches("^running.*")) {
							runningDate = getDateAsString(r1
									.getRunningDate(), dateFormat);						
						 } else {
						startTime= getDateAsString(r1.getRunningDate(), dateFormat);
						 }
					}

					System.out.println(new StringBuffer().append(alignLeft(r1.getJobChain(), 20)).append(alignLeft(r1.getJobTitle(), 30))
                    .append(alignLeft(r1.getOrderId(), 10)).append(alignLeft(r1.getOrderState(), 10))
                    .append(alignLeft(r1.getAllSteps(), 8)).append(alignLeft(r1.getState(), 16))
                    .append(alignLeft(runningDate, 20)).append(startTime)
		 				.toString());
			}
					
		if (c != null)
			c.close();
	}

}
