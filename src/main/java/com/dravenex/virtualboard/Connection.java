/*
 * Sends text as single UDP datagrams on the port fixed at construction, either to one resolved
 * host or to the limited broadcast address 255.255.255.255. Each Send opens a new socket, sends
 * once and closes it, so no socket is kept between calls. setIP and setUseBroadcast may change the
 * target and the mode at any time.
 */
package com.dravenex.virtualboard;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * @file 	Connection.java
 * @brief	UDP connection class
 *
 * This class holds the socket info and sends out the data
 */
public class Connection
{
	public static int PORT = 11111;
	private InetAddress  ip;
	private InetAddress  broadcast;
	private int          port;
	private boolean      use_broadcast;

	public Connection(String ip, int port)
	{
		// A name that fails to resolve is only logged, and ip keeps its old value, which is null
		// on the first call from the constructor.
		setIP(ip);
		this.port 		 = port;

		try {
			this.broadcast = InetAddress.getByName("255.255.255.255");
		}
		catch(Exception e){
			System.out.println("Unknown Host 255.255.255.255");
		}
		
		// The initial send mode is taken from the activity's default.
		setUseBroadcast(MainActivity.pr_default_use_broadcast);
	}

	public void setIP(String ip)
	{
		try {
			this.ip = InetAddress.getByName(ip);
		}
		catch(Exception e){
			System.out.println("Unknown Host " + ip);
		}
	}

	public void setUseBroadcast(boolean v)
	{
		use_broadcast = v;
	}

	public void Send(String data)
	{		
		// getBytes encodes with the platform default charset.
		byte buffer[] = data.getBytes();

		DatagramSocket sock = null;
		DatagramPacket packet = null;
		try {
			System.out.println("SEND: " + (ip == null ? null : ip.getHostAddress()) + " " + use_broadcast);
			sock = new DatagramSocket();
			if(use_broadcast)
			{
				// A socket must have SO_BROADCAST enabled before it may send to a broadcast
				// address.
				sock.setBroadcast(true);
				packet = new DatagramPacket(buffer, buffer.length, broadcast, port);
			}
			else
				packet = new DatagramPacket(buffer, buffer.length, ip, port);
			
			sock.send(packet);
			sock.close();
		}
		catch(Exception e)
		{
			System.out.println("Packet send error!");
			// The socket is also closed when creating or sending fails, so none is left open.
			if (sock != null) sock.close();
		}
	}
}
