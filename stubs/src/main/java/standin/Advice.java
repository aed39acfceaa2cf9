// Stand-in for the process component's advice of an operation: the problems its advisors found, and the operation's result.
package standin;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IOperationReport;

import java.util.ArrayList;
import java.util.List;

public final class Advice implements IAdvisorInfoCollector, IOperationReport {

	private final List<Info> fProblems = new ArrayList<Info>();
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
}
