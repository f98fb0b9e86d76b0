/*
 * Wraps commons-net's client, with download progress forwarded to the listener and any refused
 * reply or failed transfer raised as IOException.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the FTP library's client, handing on to commons-net's FTP client: connect, login,
 * a binary, passive download into a local file that reports to the listener, and disconnect.
 */
public class FTPClient {
    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public void connect(String host, int port) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new IOException("FTP server refused connection: " + ftp.getReplyString());
        }
    }

    public void login(String username, String password) throws IOException {
        if (!ftp.login(username, password)) {
            throw new IOException("FTP login failed: " + ftp.getReplyString());
        }
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public void download(String remoteFileName, File localFile, final FTPDataTransferListener listener)
            throws IOException {
        // Unlike ftp4j, which accepts a null listener, this stub calls the listener unchecked, and
        // it never calls aborted.
        listener.started();
        ftp.setCopyStreamListener(new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                listener.transferred(bytesTransferred);
            }
        });
        boolean done;
        try (OutputStream out = new FileOutputStream(localFile)) {
            done = ftp.retrieveFile(remoteFileName, out);
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        if (!done) {
            listener.failed();
            throw new IOException("FTP download failed: " + ftp.getReplyString());
        }
        listener.completed();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }
}
