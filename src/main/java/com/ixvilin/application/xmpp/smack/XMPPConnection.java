package com.ixvilin.application.xmpp.smack;

import android.content.Context;

import com.ixvilin.application.service.HttpService;
import com.ixvilin.application.service.MessService;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XmppAuthenticationException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The chat connection: a Smack connection together with the app's RosterService, the service
 * context and the HTTP client. Listeners can be added before it connects.
 */
public class XMPPConnection {

	private final SmackConnection connection;
	private final ConnectionConfiguration config;
	private final MessService context;
	private final HttpService httpService;
	private RosterService roster;

	public XMPPConnection(ConnectionConfiguration config, MessService context, HttpService httpService) {
		// RosterService answers subscription requests and loads the roster itself.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		config.setRosterLoadedAtLogin(false);
		this.config = config;
		this.context = context;
		this.httpService = httpService;
		connection = new SmackConnection(config);
	}

	public Connection getConnection() {
		return connection;
	}

	public Context getContex() {
		return context;
	}

	public ConnectionConfiguration getConfiguration() {
		return config;
	}

	public void initRoster() {
		roster = new RosterService(this, context, httpService);
	}

	public RosterService getRoster() {
		return roster;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connection.addConnectionListener(listener);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		connection.addPacketListener(listener, filter);
	}

	public PacketCollector createPacketCollector(PacketFilter filter) {
		return connection.createPacketCollector(filter);
	}

	public boolean isAuthenticated() {
		return connection.isAuthenticated();
	}

	public boolean isConnected() {
		return connection.isConnected();
	}

	public void connect() throws XMPPException {
		connection.connect();
	}

	public void disconnect() {
		connection.disconnect();
	}

	/**
	 * The user is the bare JID from the token; the server knows the account by its node part. A
	 * refused SASL login is thrown as XmppAuthenticationException.
	 */
	public void login(String user, String password, String resource) throws XMPPException {
		try {
			connection.login(StringUtils.parseName(user), password, resource);
		} catch (XMPPException e) {
			String message = String.valueOf(e.getMessage());
			if (message.startsWith("SASL authentication"))
				throw new XmppAuthenticationException(message);
			throw e;
		}
	}

	public void sendPacket(Packet packet) {
		connection.sendPacket(packet);
	}

	public String getServiceName() {
		return connection.getServiceName();
	}

	public String getUser() {
		return connection.getUser();
	}

	private static class SmackConnection extends org.jivesoftware.smack.XMPPConnection {

		SmackConnection(ConnectionConfiguration config) {
			super(config);
		}

		@Override
		public void addConnectionListener(ConnectionListener listener) {
			if (listener != null && !connectionListeners.contains(listener))
				connectionListeners.add(listener);
		}

		/**
		 * Smack forgets the packet listeners on disconnect; the app adds them once per connection, so
		 * they are kept for the next connect.
		 */
		@Override
		public synchronized void disconnect(Presence presence) {
			Map<PacketListener, ListenerWrapper> listeners = new HashMap<PacketListener, ListenerWrapper>(recvListeners);
			super.disconnect(presence);
			recvListeners.putAll(listeners);
		}
	}
}
