package com.shuyu.gsyvideoplayer.player;

/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), not the real library: the type of a
 * player core that PlayerFactory is told to use. No player cores exist here.
 */
public interface IPlayerManager {
}
