/*
 * Declares static settings for DNS parsing: an enabled flag, two volatile state flags and three
 * shared host-name sets that start empty.
 */
package com.duowan.golive.common.log.taskexecutor;

import java.util.HashSet;

public class DnsParserSettings {
    private static String tag = "DnsParser";
    private static volatile boolean enabled = true;
    private static final HashSet<String> ipv4Hosts = new HashSet();
    private static final HashSet<String> ipv6Hosts = new HashSet();
    private static final HashSet<String> blockedHosts = new HashSet();
    private static volatile boolean ready = false;
    private static volatile boolean loaded = false;
}
