/*
 * Turns planning, process and work item data into web UI data transfer objects in two phases. In
 * the first phase, each public method wraps its input in a serializable and registers it with flag
 * bits in fReferencedItems. It then returns a UI handle string at once, which callers use as a
 * reference. In the second phase, buildDTOs serializes every registered entry whose flags include
 * bit 2 and sets it to 0 so it is not picked again, repeating until a pass finds nothing new. A
 * WebUISerializationContext supplies services, resolvers, per-DTO options and an optional
 * PerfMeter; by default this is the inner DefaultWebUISerializationContext, which caches plan
 * resolvers and the repository URL. Attribute values are turned into plain strings or into further
 * references according to their attribute type code.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.Flags;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.IProcessNature;
import com.ibm.team.apt.internal.common.plantype.ISchedulerDescription;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISnapshotType;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.resource.ContributorWorkEnvironment;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeType;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.rest.helper.GeneralConfiguration;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.CALMServiceProviderSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.GeneralConfigurationSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.LeanPlanViewSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.PlanConfigurationSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.PlanModeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.PlanTypeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.PlanningAttributeDescriptionSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.ProcessNatureSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.SharedPlanModelSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.configuration.SnapshotTypeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.AllParentsSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.CategorySerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ContributorAbsenceSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ContributorSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ContributorWorkEnvironmentSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.DeliverableSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.DevelopmentLineSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.GenericItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationPlanSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationTypeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProcessAreaSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProjectAreaSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.TeamAllocationSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.TeamAreaPathSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.TeamAreaSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.WikiPageSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.meta.CategoryHierarchySerializable;
import com.ibm.team.apt.internal.service.rest.serialize.meta.ItemCollectionSerialzable;
import com.ibm.team.apt.internal.service.rest.serialize.meta.IterationHierarchySerializable2;
import com.ibm.team.apt.internal.service.rest.serialize.meta.ProcessArea2CategorySerializable;
import com.ibm.team.apt.internal.service.rest.serialize.meta.ProcessAreaHierarchySerializable;
import com.ibm.team.apt.internal.service.rest.serialize.meta.ProjectAreaDevelopmentLinesSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.meta.ValueSetItemMappingSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.repository.LinkSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.repository.LinkTypeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.ContributesToReleaseSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.EnumerationLiteralSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.PlanItemInfoSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.StateTransitionSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkItemAttributeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkItemTypeSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkflowActionSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkflowInfoSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkflowResolutionSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkflowStateGroupSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.workitem.WorkflowStateSerializable;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.PlanResolveHelperFactory;
import com.ibm.team.apt.internal.service.tools.ProcessItemResolver;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.internal.model.WorkItemType;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IStateTransition;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Holds per-instance state in three maps: the reference map, the option table and the enumeration
 * cache. No method shown clears any of them, so entries accumulate for the life of the instance.
 * Each public builder method returns only a handle string; the DTO itself appears only in the
 * collection returned by a later buildDTOs call.
 */
@SuppressWarnings("restriction")
public class WebUISerializer {
  /**
   * Maps each registered serializable to its accumulated flag bits. Because this is a HashMap, two
   * serializables that are equal under their own equals and hashCode share one entry, so the same
   * item referenced twice is built at most once. A value of 0 means the entry was already
   * collected by buildDTOs, and getReference leaves it at 0.
   */
  private final            Map<AbstractWebUISerializable<?>, Integer> fReferencedItems = new HashMap<AbstractWebUISerializable<?>, Integer>();
  
  /**
   * Options keyed first by DTO class and then by option key. setOption fills this map and
   * DefaultWebUISerializationContext.getOption reads it.
   */
  private final            Map<Class<?>, Map<Object, Object>> fOptions = new HashMap<Class<?>, Map<Object,Object>>();
  
  /**
   * Passed to every serializable at serialize time and to many serializable constructors, so all
   * DTOs built by this instance share its services, caches and options.
   */
  private final            WebUISerializationContext fContext;

  /**
   * Resolved enumerations keyed by attribute item id. Repeated literal lookups for the same
   * attribute then skip both findCachedEnumeration and resolveEnumeration; 25 is only the initial
   * capacity.
   */
  private final Map<UUID, IEnumeration<? extends ILiteral>> fAttributeCache = new HashMap<UUID, IEnumeration<? extends ILiteral>>(25);

  
  /**
   * Creates the default context from the plan service and item store. perf may be null: buildDTOs
   * and the context's getService both check for null before using it, so a null meter turns off
   * timing and service interception.
   */
  public WebUISerializer(AbstractService planService, IPlanningItemStore itemStore, PerfMeter perf) {
    fContext = new DefaultWebUISerializationContext(planService, itemStore, this, perf);
  }
  
  
  /**
   * Same as the three-argument constructor with no PerfMeter.
   */
  public WebUISerializer(AbstractService planService, final IPlanningItemStore itemStore) {
    this(planService, itemStore, null);
  }
  
  /**
   * Uses a caller-supplied context as is. Option lookups by DTOs then go through that context's
   * own getOption rather than through the inner default context.
   */
  public WebUISerializer(WebUISerializationContext context) {
    fContext = context;
  }
  
  /**
   * Creates the inner map for a DTO class on first use. Setting the same class and key again
   * replaces the earlier value. A null value is stored and later returned instead of the default,
   * because getOption tests containsKey.
   */
  public void setOption(Class<?> dtoClass, Object optionKey, Object value) {
    Map<Object, Object> dtoOptions = fOptions.get(dtoClass);
    if (dtoOptions == null) {
      dtoOptions = new HashMap<Object, Object>();
      fOptions.put(dtoClass, dtoOptions);
    }
    dtoOptions.put(optionKey, value);
  }
  
  /**
   * Each pass first collects every entry with bit 2 set and resets it to 0, then serializes what
   * it collected. Splitting the two steps means the map is not changed while its entry set is
   * being iterated. Any references registered through getReference during serialize are picked up
   * by the next pass. Example: A is registered with 2; pass one builds A, which registers B with
   * 2; pass two builds B; pass three collects nothing and ends the loop. Entries registered
   * without bit 2 are never built, and an exception from serialize propagates, discarding the
   * partial result.
   */
  public Collection<Object> buildDTOs() throws TeamRepositoryException {
    final PerfMeter perf = fContext.getPerfMeter();
    final List<Object> result = new ArrayList<Object>();
    List<AbstractWebUISerializable<?>> toBuild = new ArrayList<AbstractWebUISerializable<?>>();
    do {
      toBuild.clear();
      for (Map.Entry<AbstractWebUISerializable<?>, Integer> entry : fReferencedItems.entrySet()) {
        Integer value = entry.getValue();
        if (Flags.isSet(value, 2)) {
          AbstractWebUISerializable<?> serializable = entry.getKey();
          toBuild.add(serializable);
          entry.setValue(0);
        }
      }
      
      for (AbstractWebUISerializable<?> serializable : toBuild) {
        long start = System.nanoTime();
        // Timing wraps only the serialize call, so the nanoTime difference below is the cost of
        // building this one DTO.
        result.add(serializable.serialize(fContext));
        if (perf != null) {
          // The label combines the item type name and the serializable's simple class name,
          // separated by " - ". Measurements are therefore grouped per kind of DTO rather than per
          // item.
          perf.signalInvoke(new StringBuilder(String.valueOf(serializable.getItemType().getName())).append(" - ").append(serializable.getClass().getSimpleName()).toString(), System.nanoTime() - start);
        }
      }
    } while (!toBuild.isEmpty());
    return result;
  }
  
  public WebUISerializationContext getContext() {
    return fContext;
  }
  
  /**
   * Wraps the shared plan mode together with its project area and registers it. The returned
   * string is a handle, not the serialized data.
   */
  public String sharedPlanMode(ISharedPlanMode sharedPlanMode, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new SharedPlanModelSerializable(sharedPlanMode, fContext, projectArea), flags);
  }
  
  /**
   * Same registration pattern for a plan mode description shown as a lean plan view.
   */
  public String leanPlanView(IPlanModeDescription element, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new LeanPlanViewSerializable(element, fContext, projectArea), flags);
  }
  
  /**
   * Picks the serializable by testing the element's runtime interfaces in this order, and the
   * first match wins. For example, an element that is both an IPlanModeDescription and an
   * IViewModeDescription becomes a PlanModeSerializable. View, group, sort, filter, plan check and
   * scheduler descriptions all share the generic PlanConfigurationSerializable through a cast to
   * IPlanConfigurationElement.
   */
  public String configuration(IConfigurationElement element, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    AbstractWebUISerializable<?> serializable;
    if (element instanceof IAttributeDefinitionDescriptor)
      serializable = new PlanningAttributeDescriptionSerializable((IAttributeDefinitionDescriptor) element, fContext, projectArea);
    else if (element instanceof IPlanModeDescription)
      serializable = new PlanModeSerializable((IPlanModeDescription) element, fContext, projectArea);
    else if (element instanceof IViewModeDescription)
      serializable = new PlanConfigurationSerializable((IPlanConfigurationElement) element, fContext, projectArea);
    else if (element instanceof IGroupModeDescription)
      serializable = new PlanConfigurationSerializable((IPlanConfigurationElement) element, fContext, projectArea);
    else if (element instanceof ISortModeDescription)
      serializable = new PlanConfigurationSerializable((IPlanConfigurationElement) element, fContext, projectArea);
    else if (element instanceof IFilterDescription)
      serializable = new PlanConfigurationSerializable((IPlanConfigurationElement) element, fContext, projectArea);
    else if (element instanceof IPlanType)
      serializable = new PlanTypeSerializable((IPlanType) element, fContext, projectArea);
    else if (element instanceof IPlanCheckDescription)
      serializable = new PlanConfigurationSerializable((IPlanConfigurationElement) element, fContext, projectArea);
    else if (element instanceof ISchedulerDescription)
      serializable = new PlanConfigurationSerializable((IPlanConfigurationElement) element, fContext, projectArea);
    else if (element instanceof IProcessNature)
      serializable = new ProcessNatureSerializable((IProcessNature) element, fContext, projectArea);
    else if (element instanceof ISnapshotType)
      serializable = new SnapshotTypeSerializable((ISnapshotType) element, fContext, projectArea);
    else if (element instanceof GeneralConfiguration)
      serializable = new GeneralConfigurationSerializable((GeneralConfiguration) element, fContext, projectArea);
    else {
      // Thrown for any configuration element that matches none of the tested types, including
      // null.
      throw new IllegalArgumentException();
    }
    return getReference(serializable, flags);
  }
  
  /**
   * Registers the attribute definition itself, not a work item's value for it.
   */
  public String attribute(IAttribute attribute, int flags) {
    return getReference(new WorkItemAttributeSerializable(attribute), flags);
  }

  
  /**
   * If the work item does not carry the attribute, it returns the same fixed constant the value
   * overload uses for null or empty values, without reading any value.
   */
  public String attributeValue(IWorkItem workItem, IAttribute attribute, int flags) throws TeamRepositoryException {
    if (workItem.hasAttribute(attribute)) {
      Object value = workItem.getValue(attribute);
      return attributeValue(workItem, attribute, value, flags);
    }
    return "_sM_UI_9bEd24fuo2IY3YYw";
  }
  
  /**
   * A null value, or one whose String.valueOf is empty, maps to a fixed constant. Otherwise the
   * resolution attribute is handled first, whatever its type code: its value becomes a workflow
   * resolution reference looked up through the work item's workflow. All other values are cast
   * according to the type code, so a value whose runtime class does not match its code fails with
   * a ClassCastException.
   */
  public String attributeValue(IWorkItem workItem, IAttribute attribute, Object value, int flags) throws TeamRepositoryException {
    if (value == null || String.valueOf(value).length() == 0) {
      return "_sM_UI_9bEd24fuo2IY3YYw";
    }
    IProjectAreaHandle projectArea = attribute.getProjectArea();
    
    // Computed before the resolution check even though only the switch below uses it.
    WorkItemAttributeType attributeType = SerializeHelper.getAttributeType(attribute);
    if (IWorkItem.RESOLUTION_PROPERTY.equals(attribute.getIdentifier())) {
      IWorkflowInfo workflowInfo = getContext().getWorkItemService().findWorkflowInfo(workItem, null);
      return this.workflowResolution(Identifier.create(IResolution.class, String.valueOf(value)), workflowInfo, projectArea, flags);
    } else {
      // dispatch on the numeric code of the attribute type
      switch (attributeType.getValue()) {
      case 0:
        // The value is returned unchanged as a String.
        return (String) value;
      case 1:
        // The value is parsed as XML text and only its plain text is returned, so any markup is
        // dropped.
        return XMLString.createFromXMLText((String) value).getPlainText();
      case 2:
        // Accepts any Number and narrows it to long, so a Double of 3.7 becomes "3".
        return String.valueOf(((Number) value).longValue());
      case 3:
        // Requires a Float exactly; any other Number type fails the cast.
        return Float.toString(((Float) value).floatValue());
      case 4:
        return Boolean.toString(((Boolean) value).booleanValue());
      case 5: {
        Date date = (Date) value;
        // Sent as epoch milliseconds, so a date one second after the epoch becomes "1000".
        return String.valueOf(date.getTime());
      } 
      case 6: {
        // Joins the collection's strings with commas and no spaces, so ["a","b","c"] becomes
        // "a,b,c". An empty collection gives an empty string.
        StringBuilder result = new StringBuilder();
        @SuppressWarnings("unchecked")
        Iterator<String> iter = ((Collection<String>) value).iterator();
        while (iter.hasNext()) {
          result.append(iter.next());
          if (iter.hasNext()) result.append(',');
        }
        return result.toString();
      }
      case 7:
        // Requires a Long exactly, unlike the case 2 branch, which takes any Number.
        return Long.toString(((Long) value).longValue());
      case 8:
        UUID uuid = (UUID) value;
        // Returned as the UUID's string form rather than as an item reference.
        return uuid.getUuidValue();
      case 9: {
        // Resolves through workItemType, which substitutes a placeholder type when the identifier
        // is not found in the project area.
        Identifier<IWorkItemType> workItemType = Identifier.create(IWorkItemType.class, (String) value);
        return workItemType(workItemType, projectArea, flags);
      }
      case 10: {
        BigDecimal decimal = (BigDecimal) value;
        // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 is sent as "1000".
        return decimal.toPlainString();
      }
      case 100:
        // The value is treated as an item handle and registered through item, so the same flag
        // rules apply, including the handle refresh.
        return item((IItemHandle) value, flags);
      case 101: {
        // The value is an enumeration literal identifier resolved against this attribute's
        // enumeration.
        return literal(attribute, (Identifier) value, flags);
      }
      case 102: {
        // States are looked up in the work item's own workflow info, so the same state id can
        // resolve differently for different work item types.
        Identifier<IState> identifier = Identifier.create(IState.class, String.valueOf(value));
        IWorkflowInfo workflowInfo = getContext().getWorkItemService().findWorkflowInfo(workItem, null);
        return state(identifier, workflowInfo, projectArea, flags);
      }
      default:
        // Type codes not listed above map to a second fixed constant, distinct from the one used
        // for null or empty values.
        return "_qqX1ZP9cEd2KEOAL-50s4g"; 
      } 
    }
  }
  
  /**
   * Used when the caller already holds the literal and its enumeration, so no lookup or caching
   * happens.
   */
  public String literal(    IAttribute                                  attribute, 
                                    ILiteral                             literal, 
               IEnumeration<? extends ILiteral>           enumeration, int flags ) throws TeamRepositoryException {
    return getReference(new EnumerationLiteralSerializable(literal, enumeration, fContext, attribute), flags);
  }

  /**
   * Finds the enumeration in fAttributeCache first, then through the work item service's cache,
   * and only then resolves it. Only a non-null enumeration for a non-null attribute is stored in
   * fAttributeCache.
   */
  public String literal(IAttribute attribute, Identifier<? extends ILiteral> literalIdentifier, int flags) throws TeamRepositoryException {
    IEnumeration<? extends ILiteral> enumeration = attribute != null ? fAttributeCache.get(attribute.getItemId()) : null;
    if (enumeration == null) {
      IWorkItemServer workItemService = fContext.getWorkItemService();
      if (attribute != null) {
        enumeration = workItemService.findCachedEnumeration(attribute);
        if (enumeration == null) {
          enumeration = workItemService.resolveEnumeration(attribute, new NullProgressMonitor());
        }
      }
      if (attribute != null && enumeration != null) fAttributeCache.put(attribute.getItemId(), enumeration);
    }
    Object o = enumeration.findEnumerationLiteral(literalIdentifier);
    if (o == null) {
      String id = literalIdentifier.getStringIdentifier();
      // An identifier missing from the enumeration becomes a placeholder ConfigurationItem. The id
      // is used for both of its first two string arguments, and the unknown icon and
      // Integer.MAX_VALUE are passed as the remaining arguments. The caller still gets a reference
      // instead of an error.
      o = new ConfigurationItem(attribute.getProjectArea(), id, id, getUnknownIconUrl(), Integer.MAX_VALUE);
    }
    return getReference(new EnumerationLiteralSerializable((ILiteral) o, enumeration, fContext, attribute), flags);
  }
  
  /**
   * Fetches the handle's item with the profile of the matching item serializable and builds a
   * hierarchy rooted at it. Category uses a project area, Iteration uses a development line, and
   * ProcessArea uses a process area. The cast fails if the handle is of another kind.
   */
  public String hierarchy(ItemType leafItemType, IItemHandle handle, int flags) throws TeamRepositoryException {
    switch (leafItemType) {
    case Category:
      IItem item = getContext().fetchItem(handle, ProjectAreaSerializable.PROFILE);
      return getReference(new CategoryHierarchySerializable(getContext(), (IProjectArea) item), flags);
    case Iteration:
      item = getContext().fetchItem(handle, DevelopmentLineSerializable.PROFILE);
      return getReference(new IterationHierarchySerializable2(getContext(), (IDevelopmentLine) item), flags);
    case ProcessArea:
      item = getContext().fetchItem(handle, ProcessAreaSerializable.PROFILE);
      return getReference(new ProcessAreaHierarchySerializable(getContext(), (IProcessArea) item), flags);
    default:
      // Any other leaf item type is rejected.
      throw new IllegalArgumentException();
    }
  }
  
  /**
   * Only the ProcessArea-to-Category mapping is supported; every other key or value type throws.
   * The handle is first refreshed to the current state handle, which is kept unchanged if the
   * fetch fails.
   */
  public String mapping(ItemType key, ItemType value, IItemHandle handle, int flags) {
    handle = updateHandle(handle);

    switch (key) {
    case ProcessArea:
      switch (value) {
      case Category:
        return getReference(new ProcessArea2CategorySerializable((IProcessAreaHandle) handle, true), flags);
      default:
        throw new IllegalArgumentException();
      }
    default:
      throw new IllegalArgumentException();
    }
  }

  
  /**
   * Registers a collection of items of one item type within a project area as a single DTO.
   */
  public String collection(ItemType itemType, IProjectAreaHandle projectArea, Collection<?> collection, int flags) throws TeamRepositoryException {
    return getReference(new ItemCollectionSerialzable(itemType, fContext, projectArea, collection), flags);
  }
  
  
  /**
   * Registers a DTO built from the plan record handle through the context.
   */
  public String allParents(final IIterationPlanRecordHandle planHandle, int flags) throws TeamRepositoryException {
    return getReference(new AllParentsSerializable(fContext, planHandle), flags);
  }
  

  /**
   * Registers a mapping from a key item to a set of allowed values for an attribute.
   */
  public String valueSet(IAttributeHandle attributeHandle, IItemHandle keyHandle, Collection<?> values, int flags) {
    return getReference(new ValueSetItemMappingSerializable(attributeHandle, keyHandle, values), flags);
  }
  
  /**
   * Unless bit 64 or bit 1 is set, the handle is swapped for a fetched current state handle before
   * registration. Otherwise the handle is used as passed, and with bit 64 its own state id ends up
   * in the returned reference.
   */
  public String item(IItemHandle handle, int flags) {
    if (Flags.isNotSet(flags, 64) && Flags.isNotSet(flags, 1)) {
      handle = updateHandle(handle);
    }
    return getReference(itemSerializable(handle), flags);
  }
  
  /**
   * Fetches only the item id and state id properties, which is enough to obtain the current state
   * handle. On a TeamRepositoryException the original handle is returned unchanged.
   */
  private IItemHandle updateHandle(IItemHandle handle) {
    try {
      IItem item = fContext.fetchItem(handle, new String[] { IItem.ITEM_ID_PROPERTY, IItem.STATE_ID_PROPERTY });
      handle = item.getStateHandle();
    } catch (TeamRepositoryException ignored) {}
    return handle;
  }
  

  /**
   * Batches the fetch of current state handles. First it groups handles by item type and gathers
   * the properties each type's serializable needs, then it fetches each group with one fetchItems
   * call. Properties are taken from the first handle of a type that yields a non-empty property
   * list.
   */
  public List<String> items(Collection<? extends IItemHandle> handles, int flags) {
    List<String> result = new ArrayList<String>();
    
    Map<IItemType, Collection<String>> mapProperties = new HashMap<IItemType, Collection<String>>();
    Map<IItemType, List<IItemHandle>> mapHandles = new HashMap<IItemType, List<IItemHandle>>();
    for (IItemHandle handle : handles) {
      IItemType key = handle.getItemType();
      if (!mapProperties.containsKey(key)) {
        AbstractWebUISerializable<?> serializable = itemSerializable(handle);
        if (serializable instanceof AbstractItemUIItemSerializable) {
          String[] properties = ((AbstractItemUIItemSerializable) serializable).getProperties();
          if (properties != null && properties.length > 0) {
            Collection<String> value = mapProperties.get(key);
            if (value == null) {
              value = new HashSet<String>();
              mapProperties.put(key, value);
            }
            value.addAll(Arrays.asList(properties));
          }
        }
      }
      List<IItemHandle> handlesForType = mapHandles.get(key);
      if (handlesForType == null) {
        handlesForType = new ArrayList<IItemHandle>();
        mapHandles.put(key, handlesForType);
      }
      handlesForType.add(handle);
    }
    
    // Second phase: one fetch per item type. currentHandles gathers the refreshed handles from all
    // groups.
    Collection<IItemHandle> currentHandles = new ArrayList<IItemHandle>();
    for (Iterator<IItemType> iter = mapHandles.keySet().iterator(); iter.hasNext(); ) {
      IItemType itemType = iter.next();

      Collection<String> propertiesCollection = mapProperties.get(itemType);
      List<IItemHandle> handlesForType = mapHandles.get(itemType);

      try {
        String[] properties = null;
        if (propertiesCollection != null) {
          // When no serializable for this type exposed properties, null is passed to fetchItems.
          properties = propertiesCollection.toArray(new String[propertiesCollection.size()]);
        }
        List<IItem> items = fContext.fetchItems(handlesForType, properties);
        for (IItem item : items) {
          // Null entries in the fetch result are skipped, so the returned list can be shorter than
          // the input.
          if (item != null) {
            currentHandles.add(item.getStateHandle());
          }
        }
      } catch (TeamRepositoryException e) {
        // On failure the group's original handles are used after logging. The whole call still
        // returns references, just without refreshed state ids for that type.
        APTServicePlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.apt.service", e.getMessage(), e));
        currentHandles.addAll(handlesForType);
      } 
    }
    // The output follows the HashMap's key iteration over item types, not the input order. Callers
    // must not pair results with inputs by position.
    for (IItemHandle handle : currentHandles) {
      result.add(getReference(this.itemSerializable(handle), flags));
    }
    
    return result;
  }
  
  /**
   * Registers the iteration type directly; unlike most other builders, this one does not pass the
   * context to the serializable.
   */
  public String iterationType(IIterationType iterationType, int flags) throws TeamRepositoryException {
    return getReference(new IterationTypeSerializable(iterationType), flags);
  }
  
  /**
   * Looks up the type by its string identifier in the given project area. If it is not found, a
   * placeholder WorkItemType is built with null as its first argument, the id as both its
   * identifier and name, "deleted" as its third argument, empty lists, the unknown icon and
   * Integer.MAX_VALUE.
   */
  public String workItemType(Identifier<IWorkItemType> typeIdentifier, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    Object o = fContext.getWorkItemService().findWorkItemType(projectArea, typeIdentifier.getStringIdentifier(), new NullProgressMonitor());
    if (o == null) {
      String id = typeIdentifier.getStringIdentifier();
      o = new WorkItemType(null, id, "deleted", Collections.EMPTY_LIST, id, Collections.EMPTY_LIST, getUnknownIconUrl(), null, Integer.MAX_VALUE);
    }
    return workItemType((IWorkItemType) o, projectArea, flags);
  }
  

  /**
   * Registers an already resolved work item type for the given project area.
   */
  public String workItemType(IWorkItemType workItemType, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new WorkItemTypeSerializable(workItemType, fContext, projectArea), flags);
  }
  
  /**
   * Registers plan item details computed by a plan resolve helper.
   */
  public String planItemInfo(AbstractPlanResolveHelper.PlanItemInfo planItemInfo, int flags) {
    return getReference(new PlanItemInfoSerializable(planItemInfo), flags);
  }
  
  /**
   * The workflow info and its project area are handed over together so the DTO can resolve states
   * and actions in the right process context.
   */
  public String workflowInfo(IWorkflowInfo workflowInfo, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new WorkflowInfoSerializable(workflowInfo, fContext, projectArea), flags);
  }
  
  /**
   * States are identified by id within a workflow info, so the same id under another workflow is a
   * separate serializable.
   */
  public String state(Identifier<IState> state, IWorkflowInfo workflowInfo, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new WorkflowStateSerializable(state, workflowInfo, fContext, projectArea), flags);
  }
  
  public String workflowAction(Identifier<IWorkflowAction> action, IWorkflowInfo workflowInfo, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new WorkflowActionSerializable(action, workflowInfo, fContext, projectArea), flags);
  }
  
  public String workflowResolution(Identifier<IResolution> resolution, IWorkflowInfo workflowInfo, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new WorkflowResolutionSerializable(resolution, workflowInfo, fContext, projectArea), flags);
  }
  
  public String workflowStateGroup(IStateGroup stateGroup, IProjectAreaHandle projectArea, int flags) throws TeamRepositoryException {
    return getReference(new WorkflowStateGroupSerializable(stateGroup, fContext, projectArea), flags);
  }
  
  /**
   * The work item id is part of the serializable, so the same transition on two work items yields
   * two separate DTOs.
   */
  public String stateTransition(IStateTransition stateTransition, int workItemId, int flags) {
    return getReference(new StateTransitionSerializable(stateTransition, workItemId), flags);
  }
  
  /**
   * Keyed by release and work item id, following the same per-work-item pattern as
   * stateTransition.
   */
  public String contributesToRelease(IIteration release, int workItemId, int flags) {
    return getReference(new ContributesToReleaseSerializable(release, workItemId), flags);
  }

  /**
   * Registers the development lines of one project area as a single DTO.
   */
  public String timelines(IProjectAreaHandle projectAreaHandle, int flags) {
    return getReference(new ProjectAreaDevelopmentLinesSerializable(projectAreaHandle), flags);
  }
  
  /**
   * Registers the path of a team area.
   */
  public String teamAreaPath(ITeamArea teamArea, int flags) {
    return getReference(new TeamAreaPathSerializable(teamArea), flags);
  }

  public String linkType(ILinkType linkType, int flags) {
    return getReference(new LinkTypeSerializable(linkType), flags);
  }

  public String link(ILink link, int flags) {
    return getReference(new LinkSerializable(link), flags);
  }
  
  /**
   * Registers the service provider together with the project area it belongs to.
   */
  public String calmServiceProvider(ServiceProvider serviceProvider, IProjectAreaHandle projectAreaHandle, int flags) {
    return getReference(new CALMServiceProviderSerializable(serviceProvider, projectAreaHandle), flags);
  }

  /**
   * Converts only IWorkResourceDetails and ContributorWorkEnvironment instances and silently skips
   * anything else. The returned list can therefore be shorter than the input, and it is not
   * index-aligned with it.
   */
  public List<String> allocations(Collection<?extends Object> items, int flags) {
    List<String> references = new ArrayList<String>();
    for (Object item : items) {
      if (item instanceof IWorkResourceDetails) {
        references.add(getReference(new TeamAllocationSerializable((IWorkResourceDetails) item), flags));
      } else if (item instanceof ContributorWorkEnvironment) {
        references.add(getReference(new ContributorWorkEnvironmentSerializable((ContributorWorkEnvironment) item), flags));
      }
    }
    return references;
  }

  /**
   * Registers or updates the serializable and returns its UI handle string. New flags are ORed
   * into an existing non-zero entry: existing 2 plus new 64 becomes 66. An entry already at 0
   * stays 0, so an item built by buildDTOs is not queued again.
   */
  protected String getReference(AbstractWebUISerializable<?> serializable, int flags) {
    Integer value = fReferencedItems.get(serializable);
    if (value != null) {
      // prevent a combination with removed marker flags
      if (value != 0) {
        value |= flags;
      }
    } else {
      value = flags;
    }
    fReferencedItems.put(serializable, value);
    ItemType itemType = serializable.getItemType();
    // In this branch itemType is always $UNKNOWN, so only the class of the serializable in the
    // logged warning tells which DTO lacked a type. The reference is still returned.
    if (itemType == ItemType.$UNKNOWN) {
      APTServicePlugin.getDefault().log(new Status(IStatus.WARNING, "com.ibm.team.apt.service", NLS.bind("No ItemType for {0} by {1}", itemType, serializable.getClass())));
    }
    IUIItemHandle<IUIItem> handle;
    // With bit 64 the returned handle includes the serializable's state id as well as its item id;
    // otherwise only the item id is encoded.
    if (Flags.isSet(flags, 64)) {
      handle = UIItemHandle.stateHandleFrom(itemType, serializable.getItemId(), serializable.getStateId()); 
    } else {
      handle = UIItemHandle.itemHandleFrom(itemType, serializable.getItemId());
    }
    return handle.getHandleValue();
  }
  /**
   * Picks a serializable by testing the handle's runtime interfaces in this order, and the first
   * match wins. For example, IContributorAbsenceHandle is tested before IContributorHandle, and
   * IIterationPlanRecordHandle before IIterationHandle. Any handle matching none of these falls
   * back to GenericItemSerializable.
   */
  private AbstractWebUISerializable<?> itemSerializable(IItemHandle handle) {
    if (handle instanceof ICategoryHandle) {
      return new CategorySerializable((ICategoryHandle) handle);
    }
    if (handle instanceof IContributorAbsenceHandle) {
      return new ContributorAbsenceSerializable((IContributorAbsenceHandle) handle);
    }
    if (handle instanceof IContributorHandle) {
      return new ContributorSerializable((IContributorHandle) handle);
    }
    if (handle instanceof IIterationPlanRecordHandle) {
      return new IterationPlanSerializable((IIterationPlanRecordHandle) handle);
    }
    if (handle instanceof IIterationHandle) {
      return new IterationSerializable((IIterationHandle) handle);
    }
    if (handle instanceof IDevelopmentLineHandle) {
      return new DevelopmentLineSerializable((IDevelopmentLineHandle) handle);
    }
    if (handle instanceof ITeamAreaHandle) {
      return new TeamAreaSerializable((ITeamAreaHandle) handle);
    }
    if (handle instanceof IProjectAreaHandle) {
      return new ProjectAreaSerializable((IProjectAreaHandle) handle);
    }
    if (handle instanceof IWorkItemHandle) {
      return new WorkItemSerializable((IWorkItemHandle) handle);
    }
    if (handle instanceof IWikiPageHandle) {
      return new WikiPageSerializable((IWikiPageHandle) handle);
    }
    if (handle instanceof ILinkHandle) {
      return new LinkSerializable((ILinkHandle) handle);
    }
    if (handle instanceof IAttribute) {
      return new WorkItemAttributeSerializable((IAttribute) handle);
    }
    if (handle instanceof IDeliverableHandle) {
      return new DeliverableSerializable((IDeliverableHandle) handle);
    }
    return new GenericItemSerializable(handle);
  }
  
  /**
   * Locates the unknown icon inside the com.ibm.team.apt.common bundle and converts it to a URL
   * relative to the repository's public URL. If the conversion throws, it logs the error and
   * returns null, so callers building placeholders may receive a null icon.
   */
  public URL getUnknownIconUrl() {
    Bundle bundle = Platform.getBundle("com.ibm.team.apt.common");
    URL localUrl = FileLocator.find(bundle, new Path("icons/obj16/unknown.png"), null); //$NON-NLS-1$
    
    try {
      return ResourceLocation.getRemoteResourceURL(localUrl.toURI(), fContext.getRepositoryUrl());
    } catch (MalformedURLException e) {
      APTServicePlugin.getDefault().log(e.getMessage(), e);
    } catch (URISyntaxException e) {
      APTServicePlugin.getDefault().log(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Default context, created per serializer instance. As an inner class it reads the outer
   * serializer's fOptions directly, and it caches one plan resolve helper per plan handle.
   */
  private class DefaultWebUISerializationContext extends WebUISerializationContext {

    private final AbstractService fService;
    private final WorkItemResolver fWorkItemResolver;
    private final ProcessItemResolver fProcessItemResolver;
    /**
     * Plan resolve helpers keyed by plan handle, using CMode.CURRENT_HANDLEONLY as the map's
     * comparison mode.
     */
    private final ItemMap<IIterationPlanRecordHandle, AbstractPlanResolveHelper> fResolveHelpers = new ItemHashMap<IIterationPlanRecordHandle, AbstractPlanResolveHelper>(CMode.CURRENT_HANDLEONLY);
    private final IPlanningItemStore fItemStore;
    private String fRepositoryUrl;
    
    
    /**
     * fService is assigned before the getService calls below, because getService reads it. The
     * perf meter reached through getPerfMeter comes from the super constructor, so interception
     * already applies to the services fetched here. Both resolvers share the same IWorkItemServer
     * instance.
     */
    public DefaultWebUISerializationContext(AbstractService service, IPlanningItemStore itemStore, WebUISerializer serializer, PerfMeter perf) {
      super(serializer, perf);
      fService = service;
      fItemStore = itemStore;
      IWorkItemServer workItemServer = getService(IWorkItemServer.class);
      fWorkItemResolver = new WorkItemResolver(workItemServer);
      fProcessItemResolver = new ProcessItemResolver(getService(IProcessServerService.class), workItemServer.getAuditableServer(), getService(IIterationPlanService.class), itemStore);
    }

    @Override
    public IPlanningItemStore getItemStore() {
      return fItemStore;
    }
    
    /**
     * When a PerfMeter is present, the service is returned through its intercept wrapper, so calls
     * made on it can be measured; otherwise the raw service is returned.
     */
    @Override
    public <T> T getService(Class<T> serviceClass) {
      if (getPerfMeter() != null) {
        return getPerfMeter().intercept(serviceClass, fService.getService(serviceClass));
      }
      return fService.getService(serviceClass);
    }
    
    /**
     * Cached after the first non-null answer. A null result is not cached, so the service is asked
     * again on the next call.
     */
    @Override
    public String getRepositoryUrl() {
      if (fRepositoryUrl == null) {
        fRepositoryUrl = fService.getPublicRepositoryURL();
      }
      return fRepositoryUrl;
    }
    
    /**
     * containsKey separates an absent key from one explicitly set to null: a stored null is
     * returned instead of defaultValue.
     */
    @Override
    public Object getOption(Class<?> dtoClass, Object optionKey, Object defaultValue) {
      Object result = defaultValue;
      Map<Object, Object> dtoOptions = fOptions.get(dtoClass);
      if (dtoOptions != null) {
        if (dtoOptions.containsKey(optionKey)) {
          result = dtoOptions.get(optionKey);
        }
      }
      return result;
    }

    
    /**
     * Delegates with flags 0, which only matter when no helper is cached yet for this plan.
     */
    @Override
    public AbstractPlanResolveHelper getPlanResolver(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException {
      return this.getPlanResolver(planHandle, 0);
    }
    
    /**
     * Creates the helper on first request for a plan and returns the cached one afterwards. flags
     * therefore take effect only on the first call for a given plan handle. The helper shares this
     * context's resolvers, item store and the serializer's PerfMeter.
     */
    @Override
    public AbstractPlanResolveHelper getPlanResolver(IIterationPlanRecordHandle planHandle, int flags) throws TeamRepositoryException {
      AbstractPlanResolveHelper result = fResolveHelpers.get(planHandle);
      if (result == null) {
        PlanResolveHelperFactory.PlanResolveParams params = new PlanResolveHelperFactory.PlanResolveParams().service(fService).planHandle(planHandle).processItemResolver(fProcessItemResolver).workItemResolver(fWorkItemResolver).itemStore(fItemStore).perfMeter(WebUISerializer.this.getContext().getPerfMeter());
        result = PlanResolveHelperFactory.create(params, flags);
        fResolveHelpers.put(planHandle, result);
      }
      return result;
    }

    /**
     * The same resolver instance is returned on every call and is also handed to each plan resolve
     * helper created here.
     */
    @Override
    public WorkItemResolver getWorkItemResolver() {
      return fWorkItemResolver;
    }
    
    /**
     * Built once in the constructor from the process, auditable and iteration plan services plus
     * the item store.
     */
    @Override
    public ProcessItemResolver getProcessItemResolver() {
      return fProcessItemResolver;
    }
  }

}
