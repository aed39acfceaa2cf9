// Stand-in for the planning web client's progress computer script: a script object whose compute functions run the plug-in's Java progress computers.
package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.internal.common.duration.IProgressItemAccessor;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.service.progress.ComplexityProgressComputer;
import com.ibm.team.apt.internal.service.progress.EstimateProgressComputer;
import com.ibm.team.apt.internal.service.progress.ProgressInformation;
import com.ibm.team.apt.internal.service.tools.ProgressInformationJ;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * <code>compute(item)</code> adds an item and its children; <code>computeProgressForCollection(items,
 * recursive)</code> adds each item, with its children only when recursive. Each item is computed
 * in work time and in complexity, and the totals are added to the progress information: the
 * counts of open and closed items as work time counts them.
 */
final class ProgressComputerScript extends ScriptableObject {

	private static final long serialVersionUID = 1L;

	private final IProgressItemAccessor<Object> fAccessor;
	private final ProgressInformationJ fInformation;

	@SuppressWarnings("unchecked")
	ProgressComputerScript(Object accessor, Object information) {
		fAccessor = (IProgressItemAccessor<Object>) accessor;
		fInformation = (ProgressInformationJ) information;
		defineFunction("compute", args -> compute(ProgressScripts.unwrap(args[0]), fAccessor)); //$NON-NLS-1$
		defineFunction("computeProgressForCollection", args -> { //$NON-NLS-1$
			IProgressItemAccessor<Object> accessor2 = args.length > 1 && Context.toBoolean(args[1]) ? fAccessor : withoutChildren(fAccessor);
			for (Object item : ProgressScripts.elements(args[0])) {
				compute(item, accessor2);
			}
		});
	}

	@Override
	public String getClassName() {
		return "NewProgressComputer"; //$NON-NLS-1$
	}

	private interface Body {
		void run(Object[] args);
	}

	private void defineFunction(String name, final Body body) {
		put(name, this, new BaseFunction() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				body.run(args);
				return Undefined.instance;
			}
		});
	}

	private void compute(Object item, IProgressItemAccessor<Object> accessor) {
		ProgressInformation time = new ProgressInformation();
		ProgressInformation complexity = new ProgressInformation();
		new EstimateProgressComputer<Object>(accessor, time).compute(item);
		new ComplexityProgressComputer<Object>(accessor, complexity).compute(item);
		fInformation.deltaOpenCount(time.getOpenCount());
		fInformation.deltaCloseCount(time.getCloseCount());
		fInformation.deltaStepsDone(Unit.TIME, time.getStepsDone());
		fInformation.deltaStepsLeft(Unit.TIME, time.getStepsLeft());
		fInformation.deltaEstimateCount(Unit.TIME, time.getEstimatedCount());
		fInformation.deltaStepsDone(Unit.COMPLEXITY, complexity.getStepsDone());
		fInformation.deltaStepsLeft(Unit.COMPLEXITY, complexity.getStepsLeft());
		fInformation.deltaEstimateCount(Unit.COMPLEXITY, complexity.getEstimatedCount());
	}

	/** The accessor, but every item without children. */
	private static IProgressItemAccessor<Object> withoutChildren(final IProgressItemAccessor<Object> accessor) {
		return new IProgressItemAccessor<Object>() {
			public Object[] getChildren(Object item) {
				return new Object[0];
			}

			public PlanDuration getDuration(Object item) {
				return accessor.getDuration(item);
			}

			public long getComplexity(Object item) {
				return accessor.getComplexity(item);
			}

			public boolean isPlanItem(Object item) {
				return accessor.isPlanItem(item);
			}

			public boolean isAuxiliaryPlanItem(Object item) {
				return accessor.isAuxiliaryPlanItem(item);
			}

			public boolean isPrimaryElement(Object item) {
				return accessor.isPrimaryElement(item);
			}

			public boolean isResolved(Object item) {
				return accessor.isResolved(item);
			}

			public boolean isTopLevelPlanItem(Object item) {
				return accessor.isTopLevelPlanItem(item);
			}
		};
	}
}
