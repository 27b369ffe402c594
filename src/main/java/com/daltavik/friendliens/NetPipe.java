package com.daltavik.friendliens;

import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

//
// class NetPipe
// -- A wrapper around the Kryo class, intended to make it easy to write
//    code that works whether or not you have a server or client running.
// -- Sends and recieves Message objects (defined only by that);
//

public class NetPipe extends Listener {

    public static final int PORT_TCP = 55132;
    public static final int PORT_UDP = 55133;
    
    // special connection ids
    private static final int kDummyConnectionId = -2;
    /**
     * ID -1 is the player on the hosting device, served through the in-memory queue. Messages for
     * ID -2 are silently dropped.
     */
    private static final int kLocalConnectionId = -1;
    
    // at most one of these will ever exist, depending on whether we are
    // hosting or not
    private Server mServer;  
    private Client mClient;  
    
    // KryoNet's thread fills these queues while the game's thread empties them, so both are
    // concurrent queues and need no lock.
    private ConcurrentLinkedQueue<Message> mToPlayer;
    private ConcurrentLinkedQueue<Message> mToHost;
    

    public NetPipe () {

        mServer = null;
        mClient = null;
        
        mToPlayer = new ConcurrentLinkedQueue<Message>();
        mToHost = new ConcurrentLinkedQueue<Message>();
        
    }

    
    public boolean isHosting () {
        
        // This is also true when neither a server nor a client runs, so a purely local game goes
        // through the two queues.
        return (mClient == null);
        
    }


    // returns an IPv4 or IPv6 address if one can be found associated with
    // a connected local interface, in that order of preference
    
    public static String getLocalAddress () {

        String ip = null;
        
        try {
            
            List<NetworkInterface> ifaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface iface : ifaces) {
                List<InetAddress> addrs = Collections.list(iface.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (addr.isLoopbackAddress()) continue;
                    // A 4-byte address is IPv4 and is returned at once. An IPv6 address is kept
                    // only if nothing was found before it.
                    if (addr.getAddress().length == 4) {
                        ip = addr.getHostAddress();
                        return ip;
                    } else {
                        assert addr.getAddress().length == 16;
                        if (ip == null) {
                            ip = addr.getHostAddress();
                            int index = ip.indexOf('%');
                            // The scope suffix is stripped, e.g. "fe80::1%wlan0" becomes
                            // "fe80::1".
                            if (index >= 0) ip = ip.substring(0, index);
                        }
                    }
                }
            }
            
        } catch (Exception ex) {
            Env.debug("NetPipe.getLocalAddress() - " + ex);
            ex.printStackTrace();
        }
        
        return ip;
    }


    public boolean startServer () {

        assert (mClient == null) && (mServer == null);

        mServer = new Server();
        Message.registerKryo(mServer.getKryo());
        // If binding fails, the server is closed and nulled so the asserts allow startServer to be
        // called again.
        mServer.start();
        try {
            mServer.bind(PORT_TCP, PORT_UDP);
            Env.debug("NetPipe - Server started (" +
                    InetAddress.getLocalHost() + ")");
            // The listener is attached only after a successful bind.
            mServer.addListener(this);
            return true;
        } catch (Exception ex) {
            Env.debug("NetPipe - Exception: " + ex);
            ex.printStackTrace();
            mServer.close();
            mServer = null;
            return false;
        }
                
    }


    public boolean connectToServer () {

        boolean result = false;
        
        assert (mClient == null) && (mServer == null);
        
        mClient = new Client();
        Message.registerKryo(mClient.getKryo());
        // Searches for a host for up to 5 seconds and returns null if none answers.
        InetAddress address = mClient.discoverHost(PORT_UDP, 5000);
        if (address == null) {
            // The client was never started. Disposing it closes its selector, and nulling it keeps
            // isHosting and the asserts consistent.
            try {
                mClient.dispose();
            } catch (Exception ex) {
                Env.debug("NetPipe - Exception: " + ex);
            }
            mClient = null;
        } else {
            Env.debug("NetPipe - Host: " + address);
            mClient.start();
            try {
                // The connection attempt times out after 2 seconds.
                mClient.connect(2000, address, PORT_TCP, PORT_UDP);
                Env.debug("NetPipe - Client connected");
                mClient.addListener(this);
                result = true;
            } catch (Exception ex) {
                Env.debug("NetPipe - Exception: " + ex);
                ex.printStackTrace();
                mClient.close();
                mClient = null;
            }
        }
        
        return result;
    }


    public boolean connectToServer (InetAddress address) {
        
        boolean result;
        
        assert (mClient == null) && (mServer == null);
        assert address != null;
            
        Env.debug("NetPipe - Connecting to host: " + address);
        mClient = new Client();
        Message.registerKryo(mClient.getKryo());
        mClient.start();
        try {
            mClient.connect(2000, address, PORT_TCP, PORT_UDP);
            Env.debug("NetPipe - Client connected");
            mClient.addListener(this);
            result = true;
        } catch (Exception ex) {
            Env.debug("NetPipe - Exception: " + ex);
            mClient.close();
            mClient = null;
            result = false;
        }
        
        return result;
    }


    public void close () {

        if (mServer != null) {
            mServer.close();
            mServer = null;
        }
        
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
        
        mToPlayer.clear();
        mToHost.clear();
            
    }


    public void sendToHost (Message message) {

        if (mClient != null) {
            // Without a client, the message goes to the host logic on this device through mToHost.
            mClient.sendTCP(message);
        } else {
            mToHost.add(message);
        }
        
    }
    
    
    public void sendToAllPlayers (Message message) {

        assert mClient == null;
        
        // The host's own player always gets a copy through mToPlayer, even when no server is
        // running.
        mToPlayer.add(message);
        if (mServer != null) mServer.sendToAllTCP(message);
        
    }

    
    public void sendToPlayers (Message message, IntArray connectionList) {
        
        assert mClient == null;
        
        for (int k = 0; k < connectionList.size; k++) {
            sendToPlayer(message, connectionList.get(k));
        }
        
    }
    
    
    public void sendToPlayer (Message message, int connectionId) {

        assert mClient == null;
        
        if (connectionId == kLocalConnectionId) {
            mToPlayer.add(message);
        } else if (connectionId != kDummyConnectionId) {
            assert mServer != null;
            mServer.sendToTCP(connectionId, message);
        }
        
    }
    
    
    // if any messaes are waiting from a player, pull one off the top
    // and return it, or null if there are none
    
    public Message getHostMessage () {
        
        assert mClient == null;
        // Both queues are first in, first out: the oldest message is taken first.
        return mToHost.poll();
    }
    
    
    // if any messages are waiting from the host, pull one off the top
    // and return it, or null if there are none
    
    public Message getPlayerMessage () {
        
        return mToPlayer.poll();
    }
    

    // call when you are disconnecting from a game, even if you are not
    // the host
    
    public void disconnect () {

        Message.Disconnected msg = new Message.Disconnected("Device disconnected");
        // Marked as local, so the receiver sees it as coming from this device.
        msg.mConnectionId = kLocalConnectionId;

        if (isHosting()) {
            sendToAllPlayers(msg);
        } else {
            sendToHost(msg);
            // Also queued locally, so this device's player side sees its own disconnect.
            mToPlayer.add(msg);
        }
        
    }
    

    public int ping () {

        int result;
        
        if (mClient == null) {
            result = -1;
        } else {
            // Returns the previous measurement and then asks for a fresh one, so the reading lags
            // by one call.
            result = mClient.getReturnTripTime();
            mClient.updateReturnTripTime();
        }
        
        return result;
    }


    //
    // from Listener
    //
    
    @Override
    public void connected (Connection connection) {

        assert (mServer != null) || (mClient!= null);
        
        Env.debug("NetPipe - Connected: " + connection);
    }


    @Override
    public void disconnected (Connection connection) {
            
        assert (mServer != null) || (mClient!= null);
        
        Env.debug("NetPipe - Disconnected: " + connection);
        
        Message msg = new Message.Disconnected("Connection lost");
        // The connection ID tells the host which player dropped out.
        msg.mConnectionId = connection.getID();
        if (mServer != null) mToHost.add(msg);
        if (mClient != null) mToPlayer.add(msg);
    }
    
    
    @Override
    public void received (Connection connection, Object obj) {
            
        assert (mServer != null) || (mClient!= null);
        
        // Kryonet's own keep-alive and ping traffic is ignored.
        if ((obj instanceof FrameworkMessage.KeepAlive) ||
                (obj instanceof FrameworkMessage.Ping)) return;

        if (!(obj instanceof Message)) {
            Env.debug("NetPipe - Unrecognised message: " + obj);
        } else {
            Message msg = (Message)obj;
            if (!(msg instanceof Message.Update)) Env.debug("NetPipe - Received: " + msg);
            // Stamped on receipt, replacing whatever the sender had set.
            msg.mConnectionId = connection.getID();
            if (mServer != null) mToHost.add(msg);
            if (mClient != null) mToPlayer.add(msg);
        }
        
    }
    

}
