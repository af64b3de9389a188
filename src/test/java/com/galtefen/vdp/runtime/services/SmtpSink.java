/*
 * Runs a minimal SMTP responder on a background daemon thread so tests can capture outgoing mail.
 * The constructor binds the socket and starts an accept loop that serves one connection at a time.
 * Each finished DATA block is appended to the shared mails list as the RCPT addresses, a blank
 * line and the message lines. Tests read and clear that list while the thread writes to it, which
 * is why it is a copy-on-write list. Closing the sink closes the server socket, which makes accept
 * throw and so ends the loop.
 */
package com.galtefen.vdp.runtime.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small SMTP server for the tests, on 127.0.0.1 at the port of the server's mail session (smtp.port):
 * it takes every mail and keeps its recipients, a blank line, then its text.
 */
public class SmtpSink implements AutoCloseable {

    /**
     * Each entry has the form "a@x b@y \n\n" followed by the message lines, each ending in \n, in
     * the order the DATA blocks finish.
     */
    public final List<String> mails = new CopyOnWriteArrayList<String>();

    private final ServerSocket server;

    public SmtpSink() throws IOException {
        // The port comes from the smtp.port system property (default 25) with a backlog of 50,
        // bound to the loopback address only.
        server = new ServerSocket(Integer.getInteger("smtp.port", 25), 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    // Connections are served one after another on this same thread, so a second
                    // client waits in the backlog until the first sends QUIT or disconnects.
                    serve(server.accept());
                }
            } catch (IOException closed) {
                // close() ends the loop
            }
        });
        // Daemon, so a sink that is never closed does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) throws IOException {
        try (Socket s = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            // SMTP clients wait for the 220 greeting before sending their first command.
            out.print("220 sink\r\n");
            out.flush();
            StringBuilder mail = new StringBuilder();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Commands are matched case-insensitively, but the address is cut from the
                // original line so its case is kept.
                String command = line.toUpperCase();
                if (command.startsWith("RCPT")) {
                    // Takes the text between the first < and the first >, so "RCPT
                    // TO:<carol@localhost>" adds "carol@localhost " with its trailing space.
                    mail.append(line, line.indexOf('<') + 1, line.indexOf('>')).append(' ');
                } else if (command.startsWith("DATA")) {
                    out.print("354 go on\r\n");
                    out.flush();
                    mail.append("\n\n");
                    for (line = in.readLine(); line != null && !line.equals("."); line = in.readLine()) {
                        mail.append(line).append('\n');
                    }
                    mails.add(mail.toString());
                    // Reset so the next mail in the same session starts without this one's
                    // recipients.
                    mail.setLength(0);
                } else if (command.startsWith("QUIT")) {
                    out.print("221 bye\r\n");
                    out.flush();
                    return;
                }
                // Every other command, and the end of DATA after the final dot, gets 250 so the
                // client goes on.
                out.print("250 ok\r\n");
                out.flush();
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
