package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.repository.service.AbstractService;

/**
 * Serializer for 3.0 clients.
 * 
 * - references without a state id get an explicit 'void' state id appended
 */
public class VSClient30WebUISerializer extends WebUISerializer {

    public VSClient30WebUISerializer(AbstractService planService, IPlanningItemStore itemStore) {
        super(planService, itemStore);
    }
    
    @Override
    protected String getReference(AbstractWebUISerializable<?> serializable, final int flags) {
        String result = super.getReference(serializable, flags);
        // The reference is parsed back only to see whether it carries a state id.
        IUIItemHandle<IUIItem> parsedHandle = UIItemHandle.fromHandle(result);
        // A reference without a state id is sent as the reference followed by ";void". 3.0 clients
        // thus always receive a state segment.
        if (parsedHandle.getStateId() == null) {
            // mark the missing state id explicitly as 'void'
            result = result + ";void"; //$NON-NLS-1$
        }
        return result;
    }

}
