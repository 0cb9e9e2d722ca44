package tv.belsario.api.session

import org.json.JSONObject

/**
 * BelsarioEvent represents a named event.
 *
 * A BelsarioEvent object holds a string name and any data built as part of a JSONObject
 * instance.
 */
data class BelsarioEvent(val name: String, val data: JSONObject)
