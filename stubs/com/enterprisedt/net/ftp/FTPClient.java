/*
 * Stand-in for edtFTPj's FTPClient: the registry serves only edtFTPj 1.5.3, which lacks
 * exists(String). Only the members that the app calls are here; each hands on to
 * commons-net's FTPClient (port 21, passive mode).
 */
package com.enterprisedt.net.ftp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private String remoteHost;

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void connect() throws IOException {
		// The port here is always 21, whereas edtFTPj's FTPClient connects to the port given
		// through its setRemotePort.
		ftp.connect(remoteHost, 21);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			ftp.disconnect();
			throw new IOException("connection refused: " + ftp.getReplyString());
		}
		ftp.enterLocalPassiveMode();
	}

	public void login(String user, String password) throws IOException {
		if (!ftp.login(user, password)) {
			throw new IOException("login refused: " + ftp.getReplyString());
		}
	}

	public void setType(FTPTransferType type) throws IOException {
		if (!ftp.setFileType(type.fileType)) {
			throw new IOException(ftp.getReplyString());
		}
	}

	public void put(String localPath, String remoteFile) throws IOException {
		InputStream in = new FileInputStream(localPath);
		try {
			if (!ftp.storeFile(remoteFile, in)) {
				throw new IOException(ftp.getReplyString());
			}
		} finally {
			in.close();
		}
	}

	/** The server's modification time of the file. */
	public Date modtime(String remoteFile) throws IOException {
		Calendar calendar = ftp.mdtmCalendar(remoteFile);
		if (calendar == null) {
			throw new IOException(ftp.getReplyString());
		}
		return calendar.getTime();
	}

	public boolean exists(String remoteFile) throws IOException {
		return ftp.mdtmCalendar(remoteFile) != null;
	}

	public void delete(String remoteFile) throws IOException {
		if (!ftp.deleteFile(remoteFile)) {
			throw new IOException(ftp.getReplyString());
		}
	}

	public void quit() throws IOException {
		try {
			ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}
}
