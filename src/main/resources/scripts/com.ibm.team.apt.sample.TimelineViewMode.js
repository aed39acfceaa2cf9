// A view mode of the sample: the plan items along their iterations.
define("com.ibm.team.apt.sample.TimelineViewMode", [], function() {
	return { columns: "iteration" };
});
