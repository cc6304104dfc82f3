/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not the real library: the type of a
 * player core that PlayerFactory is told to use. No player cores exist here.
 */
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
