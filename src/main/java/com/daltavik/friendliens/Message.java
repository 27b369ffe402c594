/*
 * Defines the messages exchanged between host and players and registers them with Kryo so they can
 * be serialised. Each subtype holds public fields and has a no-argument constructor for
 * deserialisation, plus a convenience constructor and a toString used in debug output. Senders do
 * not fill in mConnectionId; NetPipe overwrites it with the sending connection's id on receipt, or
 * with its own special id for local disconnect messages. Update wraps a batch of other messages in
 * one array.
 */
package com.daltavik.friendliens;

import com.esotericsoftware.kryo.Kryo;

//
// Class Message
// -- For all the objects that flow back and forth between hosts and players,
//    as part of the networking streamof data.
//

public class Message {

    /**
     * Protocol version, copied into every RequestJoin when it is constructed.
     */
    public static final int VERSION = 8;
    

    // the connection (on the server) that this message came from
    public int mConnectionId;
    
    
    public Message () {
        // -1 matches NetPipe's local connection id, so a message built here and queued locally
        // reads as coming from this device until the network layer replaces the value.
        mConnectionId = -1;
    }


    /**
     * Kryo assigns class ids in registration order, so host and client must run this same list in
     * the same order. Adding or reordering entries changes what goes over the wire.
     */
    public static void registerKryo (Kryo kryo) {
        kryo.register(Message.Disconnected.class);
        kryo.register(Message.RequestJoin.class);
        kryo.register(Message.ConfirmJoin.class);
        kryo.register(Message.StartGame.class);
        kryo.register(Message.GameOver.class);
        kryo.register(Message.Checksum.class);
        kryo.register(Message.Deploy.class);
        kryo.register(Message.Move.class);
        kryo.register(Message.Turn.class);
        // The array class is registered because Update carries its messages as Message[].
        kryo.register(Message[].class);
        kryo.register(Message.Update.class);
    }


    
    //
    // messages are defined below
    //
    
    public static class Disconnected extends Message {

        public String mText;
        
        /**
         * Kryo creates the object through this constructor and then fills in the fields.
         */
        public Disconnected () {}
        
        public Disconnected (String text) {
            super();
            mText = text;
        }

        @Override
        public String toString () {
            return "Disconnected [connection " + mConnectionId + "]: " + mText;
        }
        
    }

    
    public static class RequestJoin extends Message {

        public int mVersion;
        
        public RequestJoin () {
            // Stamped at construction, so a join request always carries the sender's own VERSION.
            mVersion = VERSION;
        }
        
        @Override
        public String toString () {
            return "RequestJoin [connection " + mConnectionId + "] version=" + mVersion;
        }
        
    }

    
    public static class ConfirmJoin extends Message {

        public ConfirmJoin () {}
        
        @Override
        public String toString () {
            return "ConfirmJoin";
        }
        
    }

    
    public static class StartGame extends Message {

        public int mNumPlayers;
        public int mPlayerId;
        public long mRandomSeed;
        
        public StartGame () {}
        
        public StartGame (int numPlayers, int playerId, long randomSeed) {
            mNumPlayers = numPlayers;
            mPlayerId = playerId;
            mRandomSeed = randomSeed;
        }
        
        @Override
        public String toString () {
            return "StartGame: num=" + mNumPlayers + " id=" + mPlayerId;
        }
        
    }

    
    public static class GameOver extends Message {

        // optional message describing cause of game over
        public String mText;
        
        public GameOver () {}
        
        public GameOver (String text) {
            mText = text;
        }
        
        @Override
        public String toString () {
            return "GameOver: text=" + mText;
        }
        
    }
    
    
    public static class Turn extends Message {

        public int mPlayerId;
        public int mState;

        public Turn () {}
        
        public Turn (int playerId, int state) {
            mPlayerId = playerId;
            mState = state;
        }
        
        @Override
        public String toString () {
            return "Turn: player=" + mPlayerId + " state=" + mState;
        }
        
    }

    
    public static class Checksum extends Message {

        public long mValue;
        
        public Checksum () {}

        public Checksum (long value) {
            mValue = value;
        }
        
        @Override
        public String toString () {
            return "Checksum: value=" + mValue + " connection=" + mConnectionId;
        }
        
    }
    
    
    public static class Move extends Message {

        // the square the mover is being moved from
        public int mXSquare;
        public int mYSquare;
        
        // (+/-1, 0) or (0, +/-1)
        public int mXMove;
        public int mYMove;
        
        public Move () {}
        
        public Move (int xSquare, int ySquare, int xMove, int yMove) {
            mXSquare = xSquare;
            mYSquare = ySquare;
            mXMove = xMove;
            mYMove = yMove;
        }
        
        @Override
        public String toString () {
            return "Move: x=" + mXSquare + " y=" + mYSquare + " dx=" + mXMove + " dy=" + mYMove;
        }
        
    }

    
    public static class Deploy extends Message {

        public int mSupplyId;
        
        public int mXSquare;
        public int mYSquare;
        
        public Deploy () {}
        
        public Deploy (int supplyId, int xSquare, int ySquare) {
            mSupplyId = supplyId;
            mXSquare = xSquare;
            mYSquare = ySquare;
        }
        
        @Override
        public String toString () {
            return "Deploy: supply=" + mSupplyId + " x=" + mXSquare + " y=" + mYSquare;
        }
        
    }

    
    public static class Update extends Message {

        /**
         * A batch of messages sent as one object. It is null until filled in, and NetPipe leaves
         * it out of its received-message debug log.
         */
        public Message[] mMessages;
        
        public Update () {
            mMessages = null;
        }
        
    }
    

}
