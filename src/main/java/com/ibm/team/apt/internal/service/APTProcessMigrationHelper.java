/*
 * Migrates a process specification held as XML text by splicing fixed fragments into it or cutting
 * blocks out of it. Each public migrate method reparses its input into a model that records
 * element offsets. It looks for a configuration-data block by id, then either returns the text
 * unchanged when the target element already exists or inserts a constant fragment at an element's
 * end offset. Fragments are stored as tab-indented constants and are rewritten to the input's line
 * delimiter and to space indentation before insertion. migrateSpecification chains the steps for
 * an upgrade from spec version 2 to 6, passing each step's output to the next, so every step
 * parses the text it edits.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.ModelGenerator;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Both warnings are suppressed because the class uses internal process model packages and
 * hard-coded strings. The class has no instance fields, so each method works only from its
 * argument and returns either a new string or the input unchanged.
 */
@SuppressWarnings({"restriction","nls"})
public class APTProcessMigrationHelper extends AbstractProcessMigrationHelper {
	
	// Custom attribute declaration for the story category. Its type complexityEnum must match the
	// attributeTypeId in COMPLEXITY_WORK_ITEM_ENUMERATION, which migrateSpecification inserts
	// right after this one. The four leading tabs become sixteen spaces after normalizeString.
	private static final String COMPLEXITY_WORK_ITEM_ATTRIBUTE = 
		"				<customAttributes category=\"com.ibm.team.workitem.workItemType.story\">" + "\n" +
		"					<customAttribute id=\"com.ibm.team.apt.attribute.complexity\" type=\"complexityEnum\" name=\"Story Points\"/>" + "\n" +
		"				</customAttributes>";
	// Literal list for complexityEnum, with ten literals from 0.5 to 80 points. Only the literal
	// with id 1 is flagged as default. Each literal spans several lines, and every embedded
	// newline is replaced by the input's delimiter at insertion.
	private static final String COMPLEXITY_WORK_ITEM_ENUMERATION = 
		"				<enumeration attributeTypeId=\"complexityEnum\">" + "\n" +
		"					<literal" + "\n" +
		"						id=\"0.5\"" + "\n" +
		"						name=\"0.5 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"1\"" + "\n" +
		"						name=\"1 pt\"" + "\n" +
		"						default=\"true\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"2\"" + "\n" +
		"						name=\"2 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"3\"" + "\n" +
		"						name=\"3 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"5\"" + "\n" +
		"						name=\"5 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"8\"" + "\n" +
		"						name=\"8 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"12\"" + "\n" +
		"						name=\"12 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"20\"" + "\n" +
		"						name=\"20 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"40\"" + "\n" +
		"						name=\"40 pts\"" + "\n" +
		"					/>" + "\n" +
		"					<literal" + "\n" +
		"						id=\"80\"" + "\n" +
		"						name=\"80 pts\"" + "\n" +
		"					/>" + "\n" +
		"				</enumeration>";
	// FULL variants are whole configuration-data blocks carrying id and namespace, indented three
	// tabs, and are used when the target block does not exist. SMALL variants hold only the child
	// element at four tabs, for appending inside an existing block. This pair serves
	// migratePlanTaskWorkitemBinding.
	private static final String PLAN_TASK_WORK_ITEM_BINDING_FULL = 
		"			<configuration-data id=\"com.ibm.team.apt.configuration.taskWorkItemBinding\" xmlns=\"http://com.ibm.team.apt/taskWorkItemBinding\">" + "\n" +
		"				<taskWorkItemBinding workitemType=\"task\"/>" + "\n" + 
		"			</configuration-data>";
	private static final String PLAN_TASK_WORK_ITEM_BINDING_SMALL =
		"				<taskWorkItemBinding workitemType=\"task\"/>";
	// Pair used by migratePlanTopLevelWorkitemBinding. It binds top-level plan items to the story
	// type id declared in STORY_WORK_ITEM_TYPE.
	private static final String PLAN_TOP_LEVEL_WORK_ITEM_BINDING_FULL = 
		"			<configuration-data id=\"com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding\" xmlns=\"http://com.ibm.team.apt/topLevelPlanWorkItemBinding\">" + "\n" +
		"				<topLevelPlanWorkItemBinding workitemType=\"com.ibm.team.apt.workItemType.story\"/>" + "\n" + 
		"			</configuration-data>";
	private static final String PLAN_TOP_LEVEL_WORK_ITEM_BINDING_SMALL =
		"				<topLevelPlanWorkItemBinding workitemType=\"com.ibm.team.apt.workItemType.story\"/>";
	// Story workflow: the start action init leads to the Idea state, each state element lists the
	// action ids allowed from it, and closing actions name the resolutions they accept. The
	// startActionId, resolveActionId and reopenActionId values must name actions defined below,
	// and the workflow id must match STORY_WORK_FLOW_BINDING.
	private static final String STORY_WORK_FLOW =	
		"				<workflowDefinition id=\"com.ibm.team.apt.storyWorkflow\">" + "\n" +
		"					<workflow name=\"User Story Workflow\" reopenActionId=\"com.ibm.team.apt.story.redefine\" resolveActionId=\"com.ibm.team.apt.story.resolve\" startActionId=\"com.ibm.team.apt.story.init\">" + "\n" +
		"						<resolution id=\"com.ibm.team.apt.story.done\" name=\"Done\" icon= \"platform:/plugin/com.ibm.team.apt.common/icons/obj16/resolutn_done.gif\"/>" + "\n" +
		"						<resolution id=\"com.ibm.team.apt.story.rejected\" name=\"Rejected\" icon= \"platform:/plugin/com.ibm.team.apt.common/icons/obj16/resolutn_wontdo.gif\"/>" + "\n" +
		"						<resolution id=\"com.ibm.team.apt.story.obsolete\" name=\"Obsolete\" icon= \"platform:/plugin/com.ibm.team.apt.common/icons/obj16/resolutn_done.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.init\" name=\"Idea\" state=\"com.ibm.team.apt.story.idea\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/state_idea.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.redefine\" name=\"Redefine\" state=\"com.ibm.team.apt.story.idea\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_redefine.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.reiterate\" name=\"Reiterate\" state=\"com.ibm.team.apt.story.defined\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_reiterate.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.reject.story\" name=\"Reject\" state=\"com.ibm.team.apt.story.resolved\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_reject.gif\">" + "\n" +
		"							<resolution id=\"com.ibm.team.apt.story.obsolete\"/>" + "\n" +
		"							<resolution id=\"com.ibm.team.apt.story.rejected\"/>" + "\n" +
		"						</action>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.reject.verification\" name=\"Reject\" state=\"com.ibm.team.apt.story.defined\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_reject.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.verify\" name=\"Verify\" state=\"com.ibm.team.apt.story.verified\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_verify.gif\">" + "\n" +
		"							<resolution id=\"com.ibm.team.apt.story.done\"/>" + "\n" +
		"							<resolution id=\"com.ibm.team.apt.story.rejected\"/>" + "\n" +
		"						</action>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.define\" name=\"Set Defined\" state=\"com.ibm.team.apt.story.defined\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_define.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.implement\" name=\"Mark Implemented\" state=\"com.ibm.team.apt.story.implemented\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_implement.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.test\" name=\"Mark Tested\" state=\"com.ibm.team.apt.story.tested\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_test.gif\"/>" + "\n" +
		"						<action id=\"com.ibm.team.apt.story.resolve\" name=\"Resolve\" state=\"com.ibm.team.apt.story.resolved\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/action_resolve.gif\">" + "\n" +
		"							<resolution id=\"com.ibm.team.apt.story.done\"/>" + "\n" +
		"							<resolution id=\"com.ibm.team.apt.story.obsolete\"/>" + "\n" +
		"							<resolution id=\"com.ibm.team.apt.story.rejected\"/>" + "\n" +
		"						</action>" + "\n" +
		"						<state id=\"com.ibm.team.apt.story.idea\" name=\"Idea\" group=\"open\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/state_idea.gif\">" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.define\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.reject.story\"/>" + "\n" +
		"						</state>" + "\n" +
		"						<state id=\"com.ibm.team.apt.story.defined\" name=\"Defined\" group=\"open\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/state_defined.gif\">" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.redefine\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.reject.story\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.implement\"/>" + "\n" +
		"						</state>" + "\n" +
		"						<state id=\"com.ibm.team.apt.story.implemented\" name=\"Implemented\" group=\"inprogress\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/state_implemented.gif\">" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.redefine\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.reiterate\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.resolve\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.test\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.reject.story\"/>" + "\n" +
		"						</state>" + "\n" +
		"						<state id=\"com.ibm.team.apt.story.tested\" name=\"Tested\" group=\"inprogress\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/state_tested.gif\">" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.redefine\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.reiterate\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.resolve\"/>" + "\n" +
		"						</state>" + "\n" +
		"						<state id=\"com.ibm.team.apt.story.resolved\" name=\"Resolved\" group=\"closed\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/state_resolved.gif\" showResolution=\"true\">" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.redefine\"/>" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.verify\"/>" + "\n" +
		"						</state>" + "\n" +
		"						<state id=\"com.ibm.team.apt.story.verified\" name=\"Verified\" group=\"closed\" icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/state_verified.gif\" showResolution=\"true\">" + "\n" +
		"							<action id=\"com.ibm.team.apt.story.reject.verification\"/>" + "\n" +
		"						</state>" + "\n" +
		"					</workflow>" + "\n" +
		"				</workflowDefinition>";
	// Binds the story category to the workflow id defined in STORY_WORK_FLOW. The category id is
	// the same one used by STORY_WORK_ITEM_TYPE and by the complexity custom attributes.
	private static final String STORY_WORK_FLOW_BINDING =
		"				<workItemCategoryBinding" + "\n" +
		"					workItemCategoryId=\"com.ibm.team.workitem.workItemType.story\"" + "\n" +
		"					workflowId=\"com.ibm.team.apt.storyWorkflow\"" + "\n" +
		"				/>";
	// Three sibling elements inserted together at one offset: the story editor, the overview tab
	// it references by tabId, and the details section that tab references by sectionId. The
	// details section presents the complexity attribute declared in
	// COMPLEXITY_WORK_ITEM_ATTRIBUTE.
	private static final String STORY_WORK_ITEM_EDITOR = 
		"				<editor id=\"com.ibm.team.apt.editor.story\">" + "\n" +
		"					<tab tabId=\"com.ibm.team.apt.tab.overview\" title=\"Overview\" />" + "\n" +
		"					<tab tabId=\"com.ibm.team.workitem.tab.links\" title=\"Links\" />" + "\n" +
		"					<tab tabId=\"com.ibm.team.workitem.tab.approvals\" title=\"Approvals\" />" + "\n" +
		"					<tab tabId=\"com.ibm.team.workitem.tab.customAttributes\" title=\"Custom\">" + "\n" +
		"						<property key=\"hideIfEmpty\" value=\"true\"/>" + "\n" +
		"					</tab>" + "\n" +
		"					<tab tabId=\"com.ibm.team.workitem.tab.history\" title=\"History\" />" + "\n" +
		"				</editor>" + "\n" +
		"				<tab id=\"com.ibm.team.apt.tab.overview\" layout=\"builtInOverviewLayout\">" + "\n" +
		"					<section sectionId=\"com.ibm.team.apt.section.details\" title=\"Details\" slot=\"details\" />" + "\n" +
		"					<section sectionId=\"com.ibm.team.workitem.section.quickinformation\" title=\"Quick Information\" slot=\"quickInfo\" />" + "\n" +
		"					<section sectionId=\"com.ibm.team.workitem.section.description\" title=\"Description\" slot=\"description\"/>" + "\n" +
		"					<section sectionId=\"com.ibm.team.workitem.section.discussion\" title=\"Discussion\" slot=\"discussion\" />" + "\n" +
		"				</tab>" + "\n" +
		"				<section id=\"com.ibm.team.apt.section.details\">" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.workitemtype\"  kind=\"com.ibm.team.workitem.kind.enumeration\"/>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.apt.attribute.complexity\" kind=\"com.ibm.team.workitem.kind.enumeration\"/>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.apt.attribute.progress\"  kind=\"com.ibm.team.apt.kind.internal.progress\"/>" + "\n" +
		"					<presentation kind=\"com.ibm.team.workitem.kind.separator\" />" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.creationdate\">" + "\n" +
		"						<property key=\"readonly\" value=\"true\"/>" + "\n" +
		"					</presentation>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.creator\">" + "\n" +
		"						<property key=\"readonly\" value=\"true\"/>" + "\n" +
		"					</presentation>" + "\n" +
		"					<presentation id=\"com.ibm.team.workitem.presentation.teamArea\" kind=\"com.ibm.team.workitem.kind.internal.teamarea\"/>" + "\n" +
		"					<presentation kind=\"com.ibm.team.workitem.kind.separator\" />" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.category\" kind=\"com.ibm.team.workitem.kind.internal.category\"/>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.tags\" kind=\"com.ibm.team.workitem.kind.internal.tags\"/>" + "\n" +
		"					<presentation kind=\"com.ibm.team.workitem.kind.separator\" />" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.owner\">" + "\n" +
		"						<property key=\"warningMessage\" value=\"Owner does not belong to Team Area\"/>" + "\n" +
		"					</presentation>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.priority\" kind=\"com.ibm.team.workitem.kind.enumeration\"/>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.target\" kind=\"com.ibm.team.workitem.kind.internal.target\"/>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.resolutiondate\">" + "\n" +
		"						<property key=\"readonly\" value=\"true\"/>" + "\n" +
		"						<property key=\"hideIfEmpty\" value=\"true\"/>" + "\n" +
		"					</presentation>" + "\n" +
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.resolver\">" + "\n" +
		"						<property key=\"readonly\" value=\"true\"/>" + "\n" +
		"						<property key=\"hideIfEmpty\" value=\"true\"/>" + "\n" +
		"					</presentation>" + "\n" +
		"					<presentation kind=\"com.ibm.team.workitem.kind.separator\" />" + "\n" +
		"				</section>";
	// Pair used by migrateUserStoryWorkitemEditorBinding. It maps the story type to the editor id
	// declared in STORY_WORK_ITEM_EDITOR.
	private static final String STORY_WORK_ITEM_EDITOR_BINDING_FULL = 
		"			<configuration-data id=\"com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding\" xmlns=\"http://com.ibm.team.workitem.editor/workitemTypeEditorIdBinding\">" + "\n" +
		"				<workitemTypeEditorIdBinding workitemType=\"com.ibm.team.apt.workItemType.story\" editorId=\"com.ibm.team.apt.editor.story\"/>" + "\n" +
		"			</configuration-data>";
	private static final String STORY_WORK_ITEM_EDITOR_BINDING_SMALL = 
		"				<workitemTypeEditorIdBinding workitemType=\"com.ibm.team.apt.workItemType.story\" editorId=\"com.ibm.team.apt.editor.story\"/>";
	// Story work item type. Its id is what the top-level plan and editor bindings point to, and
	// its category is what the workflow binding and custom attributes point to.
	private static final String STORY_WORK_ITEM_TYPE = 
		"				<type" + "\n" +
		"					id=\"com.ibm.team.apt.workItemType.story\"" + "\n" +
		"					category=\"com.ibm.team.workitem.workItemType.story\"" + "\n" +
		"					name=\"Story\"" + "\n" +
		"					icon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/wi_story.gif\"" + "\n" +
		"					dimmedicon=\"platform:/plugin/com.ibm.team.apt.common/icons/obj16/wi_story_dim.gif\">" + "\n" +
		"					<alias name=\"user story\" />" + "\n" +
		"				</type>";
	// Indented five tabs because it is placed inside a section element, directly after a duration
	// presentation.
	private static final String TIME_SPENT_WORK_ITEM_ATTRIBUTE = 
		"					<presentation attributeId=\"com.ibm.team.workitem.attribute.timespent\" kind=\"com.ibm.team.apt.kind.internal.timespent\"/>";

	// Operation ids handed back by getTeamOperationsToRemove when the current spec version is 4.
	private static final String[] WIKI_OP_IDS = {
		"com.ibm.team.apt.server.saveWikiPage",
		"com.ibm.team.apt.server.deleteWikiPage"
	};
	// Pair used by migrateWorkResourcesSpecification, with workHours 8 and workDays 5 as the
	// inserted values.
	private static final String WORK_RESOURCES_SPECIFICATION_FULL = 
		"			<configuration-data id=\"com.ibm.team.apt.configuration.workResourcesSpecification\" xmlns=\"http://com.ibm.team.apt/workResourcesSpecification\">" + "\n" +
		"				<workResourcesSpecification workHours=\"8\" workDays=\"5\"/>" + "\n" + 
		"			</configuration-data>";
	private static final String WORK_RESOURCES_SPECIFICATION_SMALL= 
		"				<workResourcesSpecification workHours=\"8\" workDays=\"5\"/>";

	// Parses the text and returns the configuration-data elements of its project configuration. It
	// returns an empty array when there is no project configuration or it holds no data, so
	// callers' loops run zero times and their offset stays -1.
	private ConfigurationDataElement[] getProjectConfiguration(String xml) {
		// The anonymous subclass supplies a generator with COMPUTE_ELEMENT_OFFSETS turned on, so
		// parsed elements carry start and end offsets into this exact text. Every insertion and
		// removal in the class relies on those offsets.
		ProcessSpecificationModel model = new ProcessSpecificationModel() {
			protected ModelGenerator createModelGenerator() {
				ModelGenerator modelGenerator = new ModelGenerator(this);
				modelGenerator.setDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS, Boolean.TRUE);
				return modelGenerator;
			}
		};
		// The offsets refer to this xml string only, so any edited text has to be parsed again
		// before offsets are taken from it.
		model.initialize(xml);
		DataElement configurationData = null;
		ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
		if (projectConfiguration != null)
			configurationData = projectConfiguration.getData();
		return (configurationData != null) ? configurationData.getConfigurationData() : new ConfigurationDataElement[0];
	}

	// For version 4 the exported version is not consulted. For any other current version the
	// inherited behaviour decides.
	@Override
	public String[] getTeamOperationsToRemove(String exportedSpecVersion, String currentSpecVersion) {
		if ("4".equals(currentSpecVersion)) { //$NON-NLS-1$
			return WIKI_OP_IDS;
		}
		return super.getTeamOperationsToRemove(exportedSpecVersion, currentSpecVersion);
	}

	// Adds the story-points custom attribute declaration to the work item types block unless a
	// customAttributes element for the story category is already there. Example: if the block's
	// last element ends at offset 1200, the delimiter plus the normalized fragment goes in at 1200
	// and all later text shifts right. Without a workItemTypes block that has elements, the input
	// comes back unchanged.
	public String migrateComplexityAttribute(String xml) {
		// The delimiter returned by the inherited getNewLine is used both as the separator before
		// the fragment and for every line break inside it.
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.configuration.workItemTypes")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				// An empty block leaves offset as it was, so it stays -1 unless another block with
				// the same id has elements.
				if (elements.length > 0) {
					// The cast exposes getEndOffset. Inserting after the last element keeps the
					// new element inside the block, ahead of its closing tag.
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String id = element.getAttribute("category"); //$NON-NLS-1$
						String elementName = element.getName();
						// Both the attribute value and the element name must match, so another
						// element kind carrying the same category does not count as already
						// migrated. The early return makes repeated runs leave the text alone.
						if ("com.ibm.team.workitem.workItemType.story".equals(id) && "customAttributes".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
				}
			}
		}
		if (offset == -1)
			return xml;
		// The leading delimiter puts the fragment on its own line after the previous element's
		// end.
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(COMPLEXITY_WORK_ITEM_ATTRIBUTE, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	// Follows the same scheme as migrateComplexityAttribute, applied to the enumerations block.
	// The complexityEnum literal list is appended after the block's last element unless an
	// enumeration with that attributeTypeId already exists.
	public String migrateComplexityEnumeration(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.configuration.enumerations")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String id = element.getAttribute("attributeTypeId"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("complexityEnum".equals(id) && "enumeration".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
				}
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(COMPLEXITY_WORK_ITEM_ENUMERATION, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	/**
	 * Removes the configuration data in the plan task work item binding namespace.
	 */
	public String removePlanTaskWorkitemBinding(String xml) {
		// Matching is by namespace URI rather than id. Each matching block's span from start to
		// end offset is replaced by nothing, while text outside the span, such as indentation
		// before it and the line break after it, remains.
		final StringBuffer buffer = new StringBuffer(xml);
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			String namespace = "http://com.ibm.team.apt/taskWorkItemBinding";
			if (configurationData.getNamespaceURI().equals(namespace)) //$NON-NLS-1$
				buffer.replace(configurationData.getStartOffset(), configurationData.getEndOffset(), ""); //$NON-NLS-1$
		}
		// If no block has that namespace, the returned text equals the input.
		return buffer.toString();
	}

	// Unlike the plain additions, this has two outcomes. If the top-level plan binding block
	// exists with elements but lacks a story binding, only the SMALL child is appended inside it.
	// If that block is absent, the FULL block is inserted after the end of the editor
	// presentations block. With neither block present, the text is returned unchanged.
	public String migratePlanTopLevelWorkitemBinding(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					// In this branch either the loop returns the input or the insertion just below
					// returns, so this value is used only by that insertion.
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String type = element.getAttribute("workitemType"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("com.ibm.team.apt.workItemType.story".equals(type) && "topLevelPlanWorkItemBinding".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
					// Append to end of top-level plan workitem binding
					return new StringBuffer(xml).insert(offset, new StringBuilder(lineDelimiter).append(normalizeString(PLAN_TOP_LEVEL_WORK_ITEM_BINDING_SMALL, lineDelimiter))).toString();
				}
			}
			else if (configurationData.getId().equals("com.ibm.team.workitem.editor.configuration.presentations")) { //$NON-NLS-1$
				// The whole presentations configuration-data element is cast, so the FULL block
				// lands right after its closing tag as a sibling block. When several presentations
				// blocks exist, the last one visited sets the offset. A target block that exists
				// without child elements falls through to the FULL insertion, just as a missing
				// one does.
				offset = ((AbstractElement) configurationData).getEndOffset();
			}
		}
		if (offset == -1)
			return xml;
		// This is reached only when no top-level binding block with elements was found but a
		// presentations block was. The FULL text brings its own configuration-data wrapper, id and
		// namespace.
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(PLAN_TOP_LEVEL_WORK_ITEM_BINDING_FULL, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	/**
	 * Adds the plan task work item binding.
	 */
	public String migratePlanTaskWorkitemBinding(String xml) {
		// Mirrors migratePlanTopLevelWorkitemBinding for the task binding. An existing block gains
		// the SMALL child when no task binding is present, and a missing block is added in FULL
		// after the presentations block.
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.apt.configuration.taskWorkItemBinding")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String type = element.getAttribute("workitemType"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("task".equals(type) && "taskWorkItemBinding".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
					// Append to end of task work item binding
					return new StringBuffer(xml).insert(offset, new StringBuilder(lineDelimiter).append(normalizeString(PLAN_TASK_WORK_ITEM_BINDING_SMALL, lineDelimiter))).toString();
				}
			}
			else if (configurationData.getId().equals("com.ibm.team.workitem.editor.configuration.presentations")) { //$NON-NLS-1$
				// Fallback position for the FULL block, taken from the end of the presentations
				// block as in migratePlanTopLevelWorkitemBinding.
				offset = ((AbstractElement) configurationData).getEndOffset();
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(PLAN_TASK_WORK_ITEM_BINDING_FULL, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	// Only the upgrade from exported 2 to current 6 runs the additions, in this fixed order. Each
	// call reparses the text produced by the previous one, so its offsets match what it edits. Any
	// other pair of versions, apart from a current version of 6, returns the input unchanged.
	public String migrateSpecification(String xml, String originalXml, String exportedSpecVersion, String currentSpecVersion) {
		if ("2".equals(exportedSpecVersion) && "6".equals(currentSpecVersion)) { //$NON-NLS-1$ //$NON-NLS-2$
			// Three of these steps insert FULL blocks at the end of the presentations block when
			// their own blocks are absent. A block added later therefore ends up closer to the
			// presentations block, ahead of those added earlier.
			xml = migrateComplexityAttribute(xml);
			xml = migrateComplexityEnumeration(xml);
			xml = migratePlanTopLevelWorkitemBinding(xml);
			xml = migrateTimeSpentAttribute(xml);
			xml = migrateUserStories(xml);
			xml = migrateUserStoryWorkflow(xml);
			xml = migrateUserStoryWorkflowBinding(xml);
			xml = migrateUserStoryWorkitemEditor(xml);
			xml = migrateUserStoryWorkitemEditorBinding(xml);
			xml = migrateWorkResourcesSpecification(xml);
		}
		// Runs for every exported version and after the additions. The result has no block in the
		// task binding namespace, whether that block came from the input or not.
		if ("6".equals(currentSpecVersion)) { //$NON-NLS-1$ 
			xml = removePlanTaskWorkitemBinding(xml);
		}
		return xml;
	}

	/**
	 * Adds a time spent presentation after every duration presentation in the editor sections.
	 */
	public String migrateTimeSpentAttribute(String xml) {
		final String lineDelimiter = getNewLine(xml);
		// Collects the end offset of every duration presentation that is a direct child of a
		// section in any presentations block. Presentations nested deeper are not visited.
		List<Integer> offsets = new ArrayList<Integer>(4);
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.editor.configuration.presentations")) { //$NON-NLS-1$
				for (IProcessConfigurationElement sectionElement : configurationData.getElements()) {
					String elementName = sectionElement.getName();
					if ("section".equals(elementName)) { //$NON-NLS-1$
						for (IProcessConfigurationElement presentationElement : sectionElement.getChildren()) {
							elementName = presentationElement.getName();
							String id = presentationElement.getAttribute("attributeId"); //$NON-NLS-1$
							// Nothing checks for a time spent presentation already present, so
							// each run adds one more after every duration presentation it finds.
							if ("presentation".equals(elementName) && "com.ibm.team.workitem.attribute.duration".equals(id)) { //$NON-NLS-1$ //$NON-NLS-2$
								offsets.add(((AbstractElement) presentationElement).getEndOffset());
							}
						}
					}
				}
			}
		}
		// Sorting highest first makes each insertion land past every offset still to be used, so
		// those offsets stay valid without reparsing. Example: with offsets 500 and 900, inserting
		// at 900 first leaves 500 untouched. Inserting at 500 first would move the second target
		// to 900 plus the fragment length.
		if (!offsets.isEmpty()) {
			// Sort in decreasing order
			Collections.sort(offsets, new Comparator<Integer>() {
				public int compare(Integer o1, Integer o2) {
					// Subtraction reverses natural order, and since the values are non-negative
					// string positions the difference stays within int range.
					return o2 - o1;
				}
			});
			StringBuilder buffer = new StringBuilder(xml);
			for (Integer offset : offsets) {
				StringBuilder fragment = new StringBuilder(lineDelimiter).append(normalizeString(TIME_SPENT_WORK_ITEM_ATTRIBUTE, lineDelimiter));
				buffer.insert(offset.intValue(), fragment);
			}
			return buffer.toString();
		}
		return xml;
	}

	// Adds the story type to the work item types block unless a type element with the story id
	// exists. It uses the same offset and no-change rules as migrateComplexityAttribute.
	public String migrateUserStories(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.configuration.workItemTypes")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String id = element.getAttribute("id"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("com.ibm.team.apt.workItemType.story".equals(id) && "type".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
				}
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(STORY_WORK_ITEM_TYPE, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	// Appends the story workflow definition after the last element of the workflow block unless a
	// workflowDefinition with that id exists. Without a workflow block that has elements, nothing
	// changes.
	public String migrateUserStoryWorkflow(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.configuration.workflow")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String id = element.getAttribute("id"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("com.ibm.team.apt.storyWorkflow".equals(id) && "workflowDefinition".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
				}
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(STORY_WORK_FLOW, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	// Appends the story category binding to the workflow binding block unless a
	// workItemCategoryBinding for the story category is already present.
	public String migrateUserStoryWorkflowBinding(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.configuration.workflowBinding")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String id = element.getAttribute("workItemCategoryId"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("com.ibm.team.workitem.workItemType.story".equals(id) && "workItemCategoryBinding".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}						
					}
				}
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(STORY_WORK_FLOW_BINDING, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	// Appends the editor, tab and section fragment after the last element of the presentations
	// block. It is skipped when an editor element with the story editor id exists, and the check
	// looks only at editor elements.
	public String migrateUserStoryWorkitemEditor(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.editor.configuration.presentations")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String id = element.getAttribute("id"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("com.ibm.team.apt.editor.story".equals(id) && "editor".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
				}
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(STORY_WORK_ITEM_EDITOR, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	// Uses the same two-outcome scheme as migratePlanTopLevelWorkitemBinding for the
	// type-to-editor binding. When migrateSpecification runs it after
	// migrateUserStoryWorkitemEditor, the presentations block it falls back to already contains
	// the new editor.
	public String migrateUserStoryWorkitemEditorBinding(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String type = element.getAttribute("workitemType"); //$NON-NLS-1$
						String elementName = element.getName();
						if ("com.ibm.team.apt.workItemType.story".equals(type) && "workitemTypeEditorIdBinding".equals(elementName)) { //$NON-NLS-1$ //$NON-NLS-2$
							return xml;
						}
					}
					// Append to end of workitem editor binding
					return new StringBuffer(xml).insert(offset, new StringBuilder(lineDelimiter).append(normalizeString(STORY_WORK_ITEM_EDITOR_BINDING_SMALL, lineDelimiter))).toString();
				}
			}
			else if (configurationData.getId().equals("com.ibm.team.workitem.editor.configuration.presentations")) { //$NON-NLS-1$
				offset = ((AbstractElement) configurationData).getEndOffset();
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(STORY_WORK_ITEM_EDITOR_BINDING_FULL, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}

	// Uses the same two-outcome scheme, but any workResourcesSpecification element counts as
	// present whatever its attribute values. Existing work hours and days are therefore never
	// overwritten.
	public String migrateWorkResourcesSpecification(String xml) {
		final String lineDelimiter = getNewLine(xml);
		int offset = -1;
		for (ConfigurationDataElement configurationData : getProjectConfiguration(xml)) {
			if (configurationData.getId().equals("com.ibm.team.apt.configuration.workResourcesSpecification")) { //$NON-NLS-1$
				IProcessConfigurationElement[] elements = configurationData.getElements();
				if (elements.length > 0) {
					offset = ((AbstractElement) elements[elements.length - 1]).getEndOffset();
					for (IProcessConfigurationElement element : elements) {
						String elementName = element.getName();
						if ("workResourcesSpecification".equals(elementName)) { //$NON-NLS-1$
							return xml;
						}
					}
					// Append to end of work resources specification
					return new StringBuffer(xml).insert(offset, new StringBuilder(lineDelimiter).append(normalizeString(WORK_RESOURCES_SPECIFICATION_SMALL, lineDelimiter))).toString();
				}
			}
			else if (configurationData.getId().equals("com.ibm.team.workitem.editor.configuration.presentations")) { //$NON-NLS-1$
				// Fallback position for the FULL block, taken from the end of the presentations
				// block as in the other two-outcome methods.
				offset = ((AbstractElement) configurationData).getEndOffset();
			}
		}
		if (offset == -1)
			return xml;
		StringBuilder buffer = new StringBuilder(lineDelimiter).append(normalizeString(WORK_RESOURCES_SPECIFICATION_FULL, lineDelimiter));
		return new StringBuffer(xml).insert(offset, buffer).toString();
	}
	
	// Converts a constant to the input's conventions: every newline becomes lineDelimiter and
	// every tab becomes four spaces. For example, a four-tab indent turns into sixteen spaces.
	private String normalizeString(String text, String lineDelimiter) {
		return text.replaceAll("\n", lineDelimiter).replaceAll("\t", "    ");
	}
	
}
