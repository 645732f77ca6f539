package io.channel.libs.youtube.player

import io.channel.libs.youtube.player.listeners.YouTubePlayerListener

/**
 * This interface has methods like loadVideo, cueVideo, play, pause etc. using which you can control the playback.
 *
 */
interface YouTubePlayer {

    /**
     * This method loads and plays the specified video.
     *
     * @param videoId The video's id. Can be found from video's url.
     * @param startSeconds The time, measured in seconds from the beginning of the video, from which the player should start loading the video.
     */
    fun loadVideo(videoId: String, startSeconds: Float)

    /**
     * This method loads the specified video's thumbnail and prepares the player to play the video.
     *
     * @param videoId The video's id. Can be found from video's url.
     * @param startSeconds The time, measured in seconds from the beginning of the video, from which the player should start loading the video.
     */
    fun cueVideo(videoId: String, startSeconds: Float)

    /**
     * Resumes the player
     */
    fun play()

    /**
     * Pauses the player
     */
    fun pause()

    /**
     * Mutes the player
     */
    fun mute()

    /**
     * Unmutes the player
     */
    fun unMute()

    /**
     * Set the volume, 0-100
     */
    fun setVolume(volumePercent: Int)

    /**
     * Seek to any position in video
     *
     * @param time Time to move to, in seconds
     */
    fun seekTo(time: Float)

    /**
     * Set the playback rate
     *
     * @param playbackRate the playback rate
     */
    fun setPlaybackRate(playbackRate: PlayerConstants.PlaybackRate)

    /**
     * Add a [YouTubePlayerListener] listener
     */
    fun addListener(listener: YouTubePlayerListener): Boolean

    /**
     * Remove a [YouTubePlayerListener] listener
     */
    fun removeListener(listener: YouTubePlayerListener): Boolean
}
