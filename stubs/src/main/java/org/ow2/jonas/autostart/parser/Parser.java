// Stand-in for the maker's repository metadata parser: the versions a maven-metadata.xml lists.
package org.ow2.jonas.autostart.parser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Reads a repository's maven-metadata.xml.
 */
public class Parser {

    private final String url;

    public Parser(String url, String file, String name) {
        this.url = url;
    }

    /**
     * @return the versions the metadata lists, or an empty list when it can't be read
     */
    public List<String> getAllLatestVersions() {
        List<String> versions = new ArrayList<String>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url).getElementsByTagName("version");
            for (int i = 0; i < nodes.getLength(); i++) {
                versions.add(nodes.item(i).getTextContent().trim());
            }
        } catch (Exception e) {
            versions.clear();
        }
        return versions;
    }
}
