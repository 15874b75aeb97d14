/*
 * The two outcomes of an exit prompt: keep playing or leave the game.
 */
package com.zk.chameleon.interfaces;

public interface ExitCallBack {
    void onContinueGame();

    void onExitGame();
}
