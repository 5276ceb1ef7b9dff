package com.nornera.android.common.private_;

/**
 * Announces the events configuration a module now uses.
 */
public class ModuleConfigEvent
{

	private final String module;

	private final EventsConfig config;

	/**
	 * @param module the module name, e.g. "ads"
	 * @param config the events configuration of that module
	 */
	public ModuleConfigEvent(String module, EventsConfig config)
	{
		this.module = module;
		this.config = config;
	}
}
