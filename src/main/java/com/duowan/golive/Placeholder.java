/*
 * Declares an empty public, non-final class that has no members.
 */
package com.duowan.golive;

public class Placeholder {
}
