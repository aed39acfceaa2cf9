/*
 * Builds a plan type from its node and resolves its references once, at construction: each
 * planMode and planCheck child's id, in child order, and the scheduler attribute go through the
 * resolver, and the icon becomes a URI. The other getters read node attributes on every call. The
 * default plan mode falls back to the first resolved plan mode, so the order of the planMode
 * children matters.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory.Resolver;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * <code>&lt;planType id name description icon deprecated releasePlan scheduler
 * customIterationAttribute defaultPlanMode&gt;</code> with <code>&lt;planMode id/&gt;</code> and
 * <code>&lt;planCheck id/&gt;</code> children that refer to plan modes and plan checks. Without a
 * defaultPlanMode the first plan mode is the default.
 */
public class PlanType extends ConfigurationElement implements IPlanType
{
	/**
	 * Same length and order as the planMode children; getPlanModes hands out this array itself.
	 */
	private final IPlanModeDescription[] fPlanModes;
	private final IPlanCheckDescription[] fPlanChecks;
	private final ISchedulerDescription fScheduler;
	private final URI fIconURI;

	public PlanType(INode node, Resolver resolver) throws TeamRepositoryException
	{
		super(node);
		List<INode> modes = children("planMode"); //$NON-NLS-1$
		fPlanModes = new IPlanModeDescription[modes.size()];
		for (int i = 0; i < fPlanModes.length; i++) {
			fPlanModes[i] = resolve(resolver, IPlanModeDescription.class, modes.get(i).getAttribute("id"), "plan mode"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List<INode> checks = children("planCheck"); //$NON-NLS-1$
		fPlanChecks = new IPlanCheckDescription[checks.size()];
		for (int i = 0; i < fPlanChecks.length; i++) {
			fPlanChecks[i] = resolve(resolver, IPlanCheckDescription.class, checks.get(i).getAttribute("id"), "plan check"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String scheduler = attribute("scheduler"); //$NON-NLS-1$
		// Without a scheduler attribute the resolver is not asked, and getScheduler gives null.
		fScheduler = scheduler != null ? resolve(resolver, ISchedulerDescription.class, scheduler, "scheduler") : null; //$NON-NLS-1$
		String icon = attribute("icon"); //$NON-NLS-1$
		// A bad icon text, or a bundle entry URL that is not a valid URI, makes the whole plan
		// type fail instead of leaving the icon empty.
		try {
			fIconURI = icon != null ? iconURI(icon) : null;
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException("The plan type \"" + getId() + "\" has a bad icon: " + icon, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A <code>platform:/plugin/&lt;bundle&gt;/&lt;path&gt;</code> icon is the entry of the
	 * bundle, when the bundle has it; any other icon is the URI as given.
	 */
	private static URI iconURI(String icon) throws URISyntaxException
	{
		String prefix = "platform:/plugin/"; //$NON-NLS-1$
		// The search starts after the prefix, so this slash ends the bundle name;
		// platform:/plugin/a.b/icons/x.gif gives bundle a.b and entry /icons/x.gif, keeping the
		// leading slash.
		int slash = icon.indexOf('/', prefix.length());
		if (icon.startsWith(prefix) && slash > 0) {
			Bundle bundle = Platform.getBundle(icon.substring(prefix.length(), slash));
			// An unknown bundle or a missing entry falls through to the plain URI below.
			URL entry = bundle != null ? bundle.getEntry(icon.substring(slash)) : null;
			if (entry != null) {
				return entry.toURI();
			}
		}
		return new URI(icon);
	}

	public String getDescription()
	{
		return attribute("description"); //$NON-NLS-1$
	}

	public URI getIconURI()
	{
		return fIconURI;
	}

	public boolean isDeprecated()
	{
		return booleanAttribute("deprecated"); //$NON-NLS-1$
	}

	public IPlanModeDescription[] getPlanModes()
	{
		return fPlanModes;
	}

	public IPlanCheckDescription[] getPlanChecks()
	{
		return fPlanChecks;
	}

	public ISchedulerDescription getScheduler()
	{
		return fScheduler;
	}

	public String getCustomIterationAttribute()
	{
		return attribute("customIterationAttribute"); //$NON-NLS-1$
	}

	public String getDefaultPlanMode()
	{
		String mode = attribute("defaultPlanMode"); //$NON-NLS-1$
		// An explicit defaultPlanMode is returned as it is, even if no listed plan mode has that
		// id; with neither, the result is null.
		if (mode == null && fPlanModes.length > 0) {
			return fPlanModes[0].getId();
		}
		return mode;
	}

	public IPlanItems getPlanItems()
	{
		// Each call reads the attribute again and makes a new object holding that value.
		final boolean releasePlan = booleanAttribute("releasePlan"); //$NON-NLS-1$
		return new IPlanItems() {
			public boolean isReleasePlan()
			{
				return releasePlan;
			}
		};
	}
}
