package com.melvarel.sdk;

/**
 * Configuration public parameters.
 * */
public class Configuration2 {

	/**
	 * The identifiers have no default and stay null unless the app sets them.
	 */
	public String appId;

	public String projectId;

	public String serverUrl;

	/**
	 * Package-private, so apps cannot set it, unlike the public fields.
	 */
	String internalId;

	/**
	 * Defaults to Auto.
	 */
	public RefreshFrequency trackingMode = RefreshFrequency.Auto;

	/**
	 * Frequency at which the messages are fetched.
	 * Default: null.
	 * */
	public CapFrequency fetchFrequency = null;

	/**
	 * Optional second fetch frequency.
	 * Default: null.
	 * */
	public CapFrequency retryFrequency = null;

	/**
	 * Enables the debug mode.
	 * Default: false.
	 * */
	public boolean debugEnabled = false;

	/**
	 * How the locations are managed.
	 * Default: Automatic.
	 * */
	public LocationMode notificationMode = LocationMode.Automatic;

	/**
	 * Enables the location.
	 * Default: false.
	 * */
	public boolean locationEnabled = false;

	/**
	 * Enables the geofencing management by the SDK.
	 * Default: false.
	 * */
	public boolean geofencingEnabled = false;

	/**
	 * Allows the SDK to receive and cache In-App messages.
	 * Default: false.
	 * */
	public boolean inAppEnabled = false;

	/**
	 * Fetches the In-App messages automatically.
	 * Default: true.
	 * */
	public boolean autoFetch = true;

	/**
	 * Enables the logs.
	 * Default: false.
	 * */
	public boolean logsEnabled = false;

	/**
	 * Optional resolver to which the opened links are delegated.
	 * Default: null.
	 * */
	public NavigationResolver eventHandler = null;

	/**
	 * Optional value. This key allows you to define a custom notification channel id.
	 * Default: SMChannel001.
	 * */
	public String defaultChannelId = "SMChannel001";

	/**
	 * Optional value. This key allows you to define a custom channel Name.
	 * Default: SMDefaultChannel.
	 * */
	public String defaultChannelName = "SMDefaultChannel";

	/**
	 * Optional value. This key allows you to define a custom channel description.
	 * Default: The Empty string.
	 * */
	public String defaultChannelDescription = "";
	/**
	 * Platform used for the location.
	 * Default: none.
	 * */
	public Platform locationMode = Platform.none;
	
}
