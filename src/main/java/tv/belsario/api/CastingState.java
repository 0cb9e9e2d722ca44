package tv.belsario.api;

/*
 * This enum defines the possible states of Casting.
 */
public enum CastingState {
	UNAVAILABLE, DISCONNECTED, CONNECTING, CONNECTED, DEACTIVATED;
	
	/**
	 * Returns a new array on every call, so callers may modify it freely.
	 */
	public static CastingState[] allStates() {
		CastingState[] allStates = { UNAVAILABLE, DISCONNECTED, CONNECTING, CONNECTED, DEACTIVATED };
		return allStates;
	}
}
