/*
 * Stand-in for edtFTPj's FTPClient: the registry serves only edtFTPj 1.5.3, which lacks
 * exists(String). Only the members that the app calls are here; each hands on to
 * commons-net's FTPClient (port 21, passive mode).
 */
package com.enterprisedt.net.ftp;

public class FTPTransferType {
	public static final FTPTransferType BINARY = new FTPTransferType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);

	final int fileType;

	private FTPTransferType(int fileType) {
		this.fileType = fileType;
	}
}
