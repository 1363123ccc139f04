// Stand-in for a starter's JMS settings: the setters the builder calls.
package org.ow2.jonas.autostart.configuration;

import java.io.Serializable;
import java.util.Vector;

/**
 * JMS port, queues and topics.
 */
public class Jms implements Serializable {

    private String port;
    private Vector<String> queues;
    private Vector<String> topics;

    public void setPort(String port) {
        this.port = port;
    }

    public void setQueues(Vector<String> queues) {
        this.queues = queues;
    }

    public void setTopics(Vector<String> topics) {
        this.topics = topics;
    }
}
