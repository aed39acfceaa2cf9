/*
 * Holds the general settings of a plan as a configuration element: progress mode, estimate output
 * format, an optional read-license message and an optional complexity attribute. Each instance
 * gets a freshly generated UUID at construction, and that UUID's text is also its id, so two
 * instances built from equal settings still differ in id.
 */
package com.ibm.team.apt.internal.service.rest.helper;

import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.repository.common.UUID;

public class GeneralConfiguration implements IConfigurationElement
{
    private UUID fItemId;
    private String fProgressMode;
    private EstimateOutputFormat fOutputFormat;
    private String fReadLicenseMessage;
    private final IComplexityAttribute fComplexityAttribute;

    public GeneralConfiguration(String progressMode, EstimateOutputFormat outputFormat, String readLicenseMessage, IComplexityAttribute complexityAttribute) {
        // Checked only when assertions are enabled; otherwise null progress mode or output format
        // is stored as given.
        assert (progressMode != null && outputFormat != null);
        fItemId= UUID.generate();
        fProgressMode= progressMode;
        fOutputFormat= outputFormat;
        fReadLicenseMessage= readLicenseMessage;
        fComplexityAttribute= complexityAttribute;
    }

    public String getId()
    {
        return getItemId().toString();
    }

    public String getDisplayName()
    {
        // General settings have no display name, so null is returned.
        return null;
    }

    public String isDeprecated()
    {
        // Reported as the text "false", not a boolean.
        return "false";
    }

    public UUID getItemId()
    {
        return fItemId;
    }

    public String getProgressMode()
    {
        return fProgressMode;
    }

    public EstimateOutputFormat getOutputFormat()
    {
        return fOutputFormat;
    }
    public String getReadLicenseMessage()
    {
        return fReadLicenseMessage;
    }

    public IComplexityAttribute getComplexityAttribute()
    {
        return fComplexityAttribute;
    }
}
