/*
 * Declares an empty class with no members, carrying the q annotation.
 */
package kotlin.text.a

import kotlin.q

@q
class a
