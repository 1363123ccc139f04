// Stand-in for the maker's repository URL builder: Maven layout URLs of a profile.
package org.ow2.jonas.autostart.parseurl;

import org.ow2.jonas.autostart.parser.Parser;

/**
 * Makes the URL of a profile's artifact in a Maven repository.
 */
public class ParseUrl {

    private final String base;
    private final String suffix;
    private final String profile;

    public ParseUrl(Parser parser, String base, String suffix, String profile) {
        this.base = base;
        this.suffix = suffix;
        this.profile = profile;
    }

    public String getUrl(String version) {
        return base + profile + "/" + version + "/" + profile + "-" + version + suffix;
    }
}
