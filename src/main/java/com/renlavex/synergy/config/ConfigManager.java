/*
 * Extends the interactive config manager with settable collections of custom and permanent action
 * classes and an optional bundle file override. Callers store values through the setters and read
 * them back through the getters; nothing here copies, validates or orders them. The bundle file
 * getter returns the stored pair when one has been set and otherwise defers to the superclass.
 */
package com.renlavex.synergy.config;

import com.renlavex.sapio.commons.exemplar.config.importexport.CustomConfigAction;
import com.renlavex.sapio.commons.exemplar.config.importexport.CustomConfigPermanentAction;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.util.Collection;

import org.apache.commons.lang3.tuple.Pair;

public class ConfigManager extends InteractiveConfigManager {
	/**
	 * Each of these fields stays null until its setter is called, so the matching getter returns
	 * null before that.
	 */
	private Collection<Class<? extends CustomConfigAction>> customActions;
	private Collection<Class<? extends CustomConfigPermanentAction>> permanentPostActions;
	private Collection<Class<? extends CustomConfigPermanentAction>> permanentInitialActions;
	private Pair<String, byte[]> configBundleFile;

	public ConfigManager(ExemplarContext exemplarContext) throws Exception {
		super(exemplarContext);
	}

	public Collection<Class<? extends CustomConfigPermanentAction>> getPermanentInitialActions() throws Throwable {
		return permanentInitialActions;
	}

	public Collection<Class<? extends CustomConfigPermanentAction>> getPermanentPostActions() throws Throwable {
		return permanentPostActions;
	}

	public void setCustomActions(Collection<Class<? extends CustomConfigAction>> customActions) {
		this.customActions = customActions;
	}
	
	public void setPermanentInitialActions(Collection<Class<? extends CustomConfigPermanentAction>> permanentInitialActions) {
		this.permanentInitialActions = permanentInitialActions;
	}

	public void setPermanentPostActions(Collection<Class<? extends CustomConfigPermanentAction>> permanentPostActions) {
		this.permanentPostActions = permanentPostActions;
	}

	public Collection<Class<? extends CustomConfigAction>> getCustomActions() throws Throwable {
		return customActions;
	}
	
	public void setConfigBundleFile(Pair<String, byte[]> configBundleFile){
		this.configBundleFile = configBundleFile;
	}
	
	@Override
	public Pair<String,byte[]> getConfigBundleFile()throws Exception{
		// A null field means no override: the superclass bundle is used, and setting null again
		// restores that fallback.
		return (configBundleFile==null?super.getConfigBundleFile():configBundleFile);
	}
}
