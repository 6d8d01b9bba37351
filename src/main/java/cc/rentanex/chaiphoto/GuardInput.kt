/*
 * Holds, as one immutable value, twelve flags, three key sets, a URI set and a string-to-string
 * map, without combining them itself.
 */
package cc.rentanex.chaiphoto

/**
 * Being a data class, two inputs with equal fields compare equal and copy() can change one field.
 */
data class GuardInput(
  val reviewVisible: Boolean,
  val sessionActive: Boolean,
  val buttonClicked: Boolean,
  val directUserGesture: Boolean,
  val pendingKeys: Set<String>,
  val selectedKeys: Set<String>,
  val displayedKeys: Set<String>,
  val targetUris: Set<String>,
  val mediaUris: Map<String, String>,
  val identitiesValid: Boolean,
  val accessible: Boolean,
  val metadataMatches: Boolean,
  val inFlight: Boolean,
  val freshOneTimeGrant: Boolean,
  val generationUnchanged: Boolean,
  val healthyState: Boolean,
  val platformReady: Boolean,
)
