/*
 * Supplies the web UI with four planning settings as a JSON object: whether outplaced and inplaced
 * children are fetched on demand, whether restricted plan scope is enabled, and the plan attribute
 * initialization loop time. Each value is read from the service's configuration property of the
 * same name and stored under that name, so the property keys and the JSON keys cannot differ.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class PlanningWebUIInitializer extends AbstractService implements IWebUIInitializer
{
        /**
         * Each constant is both the configuration property name and the JSON key sent to the
         * client, so renaming one changes both.
         */
        private static final String PLAN_ATTRIBUTE_INITIALIZATION_LOOP_TIME = "planAttributeInitializationLoopTime"; //$NON-NLS-1$
        private static final String FETCH_OUTPLACED_CHILDREN_ON_DEMAND = "fetchOutplacedChildrenOnDemand"; //$NON-NLS-1$
        private static final String FETCH_INPLACED_CHILDREN_ON_DEMAND = "fetchInplacedChildrenOnDemand"; //$NON-NLS-1$
        private static final String ENABLE_RESTRICTED_PLAN_SCOPE = "enableRestrictedPlanScope"; //$NON-NLS-1$

        public JSONObject getInitializationData()
        {
            JSONObject jsonObject = new JSONObject();

            Boolean fetchOutplacedChildrenOnDemand = (Boolean) getBooleanConfigProperty(FETCH_OUTPLACED_CHILDREN_ON_DEMAND);
            jsonObject.put(FETCH_OUTPLACED_CHILDREN_ON_DEMAND, fetchOutplacedChildrenOnDemand);

            Boolean fetchInplacedChildrenOnDemand = (Boolean) getBooleanConfigProperty(FETCH_INPLACED_CHILDREN_ON_DEMAND);
            jsonObject.put(FETCH_INPLACED_CHILDREN_ON_DEMAND, fetchInplacedChildrenOnDemand);

            Boolean enableRestrictedPlanScope = getBooleanConfigProperty(ENABLE_RESTRICTED_PLAN_SCOPE);
            jsonObject.put(ENABLE_RESTRICTED_PLAN_SCOPE, enableRestrictedPlanScope);

            Integer planAttributeInitializationLoopTime = getIntegerConfigProperty(PLAN_ATTRIBUTE_INITIALIZATION_LOOP_TIME);
            jsonObject.put(PLAN_ATTRIBUTE_INITIALIZATION_LOOP_TIME, planAttributeInitializationLoopTime);

            return jsonObject;
        }

}
