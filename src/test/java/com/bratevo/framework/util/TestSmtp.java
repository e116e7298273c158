package com.bratevo.framework.util;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** A GreenMail SMTP server on a free loopback port; the mailSender is pointed at it if made before the context. */
public final class TestSmtp {

	private TestSmtp() {
	}

	public static GreenMail create() {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("bratevo.email.port", String.valueOf(socket.getLocalPort()));
			return new GreenMail(new ServerSetup(socket.getLocalPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
