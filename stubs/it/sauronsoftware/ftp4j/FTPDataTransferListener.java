package it.sauronsoftware.ftp4j;

/**
 * Stand-in for the FTP library's transfer listener (see FTPClient).
 */
public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
