// A view mode of the sample: the plan items in one column per state.
define("com.ibm.team.apt.sample.KanbanViewMode", [], function() {
	return { columns: "state" };
});
