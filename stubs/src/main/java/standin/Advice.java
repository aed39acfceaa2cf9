// Stand-in for the process component's report of an operation: the problems its advisors found, the operation's result and what its participants reported.
package standin;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;

import java.util.ArrayList;
import java.util.List;

public final class Advice implements IAdvisorInfoCollector, IParticipantInfoCollector, IOperationReport {

	private final List<Info> fProblems = new ArrayList<Info>();
	private final List<ReportInfo> fReports = new ArrayList<ReportInfo>();
	Object fResult;

	public IAdvisorInfo createProblemInfo(String summary, String description, String type) {
		return new Info(summary, description, type);
	}

	public void addInfo(IAdvisorInfo info) {
		fProblems.add((Info) info);
	}

	public List<Info> getProblems() {
		return fProblems;
	}

	public IReportInfo createInfo(String summary, String description) {
		return new ReportInfo(summary, description);
	}

	public void addInfo(IReportInfo info) {
		fReports.add((ReportInfo) info);
	}

	/** What the operation's participants reported. */
	public List<ReportInfo> getReports() {
		return fReports;
	}

	/** What the operation gave, when it ran. */
	public Object getResult() {
		return fResult;
	}

	/** One problem. */
	public static final class Info implements IAdvisorInfo {

		public final String summary;
		public final String description;
		/** The id of the advisor that found it. */
		public final String type;
		public Object problemObject;
		public Object data;

		Info(String summary, String description, String type) {
			this.summary = summary;
			this.description = description;
			this.type = type;
		}

		public void setProblemObject(Object problemObject) {
			this.problemObject = problemObject;
		}

		public void setData(Object data) {
			this.data = data;
		}
	}

	/** One piece of a participant's report. */
	public static final class ReportInfo implements IReportInfo {

		public final String summary;
		public final String description;
		/** As IStatus counts it: 1 info (the default), 2 warning, 4 error. */
		public int severity = 1;

		ReportInfo(String summary, String description) {
			this.summary = summary;
			this.description = description;
		}

		public void setSeverity(int severity) {
			this.severity = severity;
		}
	}
}
