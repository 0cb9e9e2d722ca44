package tv.belsario.api

/**
 *
 * Used for casting videos.
 *
 */
class BelsarioRequest {
	/**
	 * Only the first constructor sets appVideo; reading it on a metadata-only request throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var appVideo: Any
		private set
    /**
     * Stays empty for requests built from metadata, so description then prints "GUID=".
     */
    private var guid = ""
	var startPosition: Long
		private set
	var metadata: VideoMetadata? = null
		private set
	private var callback: RequestCallback? = null

    /**
     * Constructor
     *
     * @param appVideo      driver specific video
     * @param guid          GUID
     * @param startPosition start position
     */
    constructor(appVideo: Any, guid: String, startPosition: Long) {
        this.appVideo = appVideo
        this.guid = guid
        this.startPosition = startPosition
    }

    /**
     * Constructor
     *
     * @param metadata video metadata
     */
    constructor(metadata: VideoMetadata?, startPosition: Long) {
        // Metadata may be null here, leaving a request with neither metadata nor appVideo.
        this.metadata = metadata
        this.startPosition = startPosition
    }

    fun getGuid(): String {
        return guid
    }

    fun getCallback(): RequestCallback? {
        return callback
    }

    fun setCallback(callback: RequestCallback) {
        this.callback = callback
    }

    fun description(): String {
        return "GUID=$guid"
    }
}
