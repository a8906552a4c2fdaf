/*
 * Sends one text message to a JMS topic located through JNDI. The no-argument publish stamps the
 * current time and passes it to publish(String). That method looks up the connection factory and
 * the topic in a default InitialContext, opens a non-transacted auto-acknowledge session,
 * publishes once and closes the connection. Lookup and JMS failures are logged and swallowed, so
 * callers never receive an exception.
 */
package com.jalretra.sched.jms;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class MessagePublisher {

    public static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
    public static final String JMS_FACTORY = "jms.cf.fss";
    public static final String TOPIC = "jms.topic.fss";

    static final Logger cat = Logger.getLogger(MessagePublisher.class);

    /**
     * The text has the form two-digit month/day, four-digit year, then 24-hour time with seconds.
     * If formatting throws, an empty text is published instead.
     */
    public void publish() {
    	try {
    		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	        Date date = new Date();

    	    publish(dateFormat.format(date));
    	} catch (Exception e) {
    	    cat.error("Error notifying vinsight of changes (JMS)", e);
    		publish("");
    	}
    }

    public void publish(String text) {

        TopicConnectionFactory tcf = null;
		Topic topic = null;

		// A failed lookup returns before any connection exists, so there is nothing to close.
		try {

			Context ctx = new InitialContext();
			tcf = (TopicConnectionFactory) ctx.lookup("jms/cf/fss");
			topic = (Topic) ctx.lookup("jms/topic/fss");
		} catch (NamingException nx) {
			cat.error(nx.toString());
			return;
		}

		TopicConnection tc = null;
		try {
			tc = tcf.createTopicConnection();
			TopicSession ts = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			TopicPublisher tp = ts.createPublisher(topic);
			TextMessage textMessage = ts.createTextMessage();

			textMessage.setText(text);

			cat.info("publishing (JMS) msg");
			tp.publish(textMessage);
    	} catch (JMSException jx) {
    		cat.error(jx.toString());
		} finally {
			// Closing the connection also closes the session and publisher created from it, so
			// only tc needs closing.
			try {
				if (tc != null) {
				    tc.close();
				}
			} catch (JMSException jex) {
			    cat.error(jex.toString());
			}
		}
    }

    /**
     * Builds a context from the WebLogic initial context factory and the given provider URL, with
     * the intermediate-contexts property passed as the string "true".
     */
    protected static InitialContext getInitialContext( String url ) throws NamingException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
        env.put(Context.PROVIDER_URL, url);
        env.put("weblogic.jndi.createIntermediateContexts", "true");
        return new InitialContext(env);
    }
}
