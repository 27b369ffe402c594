/*
 * Relays player actions on the host: each update() drains every message that players sent to the
 * host. It queues Deploy, Move and Turn messages, and answers join, disconnect and game-over
 * messages straight away. It then sends all queued actions to every connection as one Update
 * message. In debug mode it also compares each player's stream of checksums against the others,
 * using one shared list of values and a per-player cursor into it.
 */
package com.daltavik.friendliens;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LongArray;

import java.util.Arrays;

public class Conductor {
  
  private final NetPipe mNetPipe;
  
  private IntArray mConnectionList;
  private Array<Message> mOutgoingMessages;
  private boolean mGameOver;
  /**
   * One entry per position in mConnectionList, holding the index in mChecksums of that player's
   * latest checksum, or -1 before the first; only allocated in debug mode.
   */
  private int[] mChecksumIndex;
  /**
   * Checksums in report order: the first player to reach position n appends it, and later players
   * at n are compared against it.
   */
  private LongArray mChecksums;
  
  public Conductor(NetPipe netPipe, IntArray connectionList) {
    assert netPipe != null;
    mNetPipe = netPipe;
    assert connectionList != null;
    mConnectionList = connectionList;
    mOutgoingMessages = new Array<Message>();
    mGameOver = false;
    if (Env.debugMode()) {
      mChecksumIndex = new int[mConnectionList.size];
      Arrays.fill(mChecksumIndex, -1);
      mChecksums = new LongArray();
    }
  }
  
  public strictfp void update() {
    mOutgoingMessages.clear();
    while (true) {
      Message message = mNetPipe.getHostMessage();
      if (message == null) break;
      if (message instanceof Message.Deploy) {
        mOutgoingMessages.add(message);
      } else if (message instanceof Message.Move) {
        mOutgoingMessages.add(message);
      } else if (message instanceof Message.Turn) {
        mOutgoingMessages.add(message);
      } else if (message instanceof Message.RequestJoin) {
        Message.RequestJoin msg = (Message.RequestJoin)message;
        mNetPipe.sendToPlayer(new Message.Disconnected("Game in progress"), 
                              msg.mConnectionId);
      } else if (message instanceof Message.Disconnected) {
        Message.Disconnected msg = (Message.Disconnected)message;
        // Only disconnects of players in this game end it for everyone.
        if (mConnectionList.contains(msg.mConnectionId)) {
          mNetPipe.sendToPlayers(new Message.Disconnected("Connection lost"), 
                                 mConnectionList);
        }
      } else if (message instanceof Message.GameOver) {
        // The flag makes repeated GameOver requests broadcast once.
        if (!mGameOver) {
          mNetPipe.sendToPlayers(new Message.GameOver(null), mConnectionList);
          mGameOver = true;
        }
      } else if (message instanceof Message.Checksum) {
        if (!compareChecksums((Message.Checksum)message)) {
          mNetPipe.sendToPlayers(new Message.Disconnected("Synchronization error"), 
                                 mConnectionList);
        }
      } else {
        Env.debug("Unrecognized message: " + message);
        assert false;
      }
    }
    // An Update goes out on every call, even with no actions, because Coordinator.processUpdate
    // lets the game advance only after reading one.
    Message.Update update = new Message.Update(); 
    if (mOutgoingMessages.size > 0) {
      update.mMessages = new Message[mOutgoingMessages.size];
      for (int k = 0; k < mOutgoingMessages.size; k++) {
        update.mMessages[k] = mOutgoingMessages.get(k);
      }
      mOutgoingMessages.clear();
    }
    mNetPipe.sendToPlayers(update, mConnectionList);
  }
  
  private strictfp boolean compareChecksums(Message.Checksum msg) {
    assert Env.debugMode();
    int player = mConnectionList.indexOf(msg.mConnectionId);
    assert player >= 0;
    long checksum = msg.mValue;
    // Pre-increment, so a player's first checksum lands at index 0.
    int index = ++mChecksumIndex[player];
    if (index < mChecksums.size) {
      assert index >= 0;
      if (mChecksums.get(index) != checksum) {
        Env.debug("Player " + player + " checksum " + checksum + 
                  " != " + mChecksums.get(index));
        return false;
      }
    } else {
      assert index == mChecksums.size;
      mChecksums.add(checksum);
    }
    // Trims the shared list: once every cursor is at 1 or more, entry 0 has been checked by all,
    // so it is dropped and each cursor shifts down, e.g. two players at 1 both become 0.
    if (index == 1) {
      boolean cleanup = true;
      for (int k = 0; k < mChecksumIndex.length; k++) {
        if (mChecksumIndex[k] < 1) cleanup = false;
      }
      if (cleanup) {
        for (int k = 0; k < mChecksumIndex.length; k++) {
          mChecksumIndex[k]--;
        }
        mChecksums.removeIndex(0);
      }
    }
    return true;
  }
  
}
