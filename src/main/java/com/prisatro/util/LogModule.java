/*
 * Defines integer identifiers for named log modules as public static final int constants, numbered
 * 0 through 208 with no gaps and no value used twice. Because each constant has a literal
 * initializer it is a compile-time constant that Java copies into the code using it, so a changed
 * value reaches callers only after they are recompiled. Nothing here maps a number back to its
 * name or checks that an int passed around is one of these values.
 */
package com.prisatro.util;

/**
 * The ids are plain ints rather than an enum, so the compiler accepts any int where a module id is
 * expected; a new module takes the next free value, 209, which leaves every existing number
 * unchanged.
 */
public class LogModule {
    /**
     * Values 0 through 22 go to the names that begin with a capital letter; every name from 23
     * onward begins with a lowercase letter.
     */
    public static final int AudioUnitWrapper        = 0;
    public static final int AudioProcessor          = 1;
    public static final int BufferChain             = 2;
    public static final int FrameAllocator          = 3;
    public static final int FramePresenter          = 4;
    /**
     * H264Decoder at 5 and H264Encoder at 6 are separate from h264InDump 72, h264OutDump 73,
     * h264_capture 74 and h264_renderer 75, so matching one of these ids never covers another.
     */
    public static final int H264Decoder             = 5;
    public static final int H264Encoder             = 6;
    public static final int HandleTable             = 7;
    public static final int JitterBuffer            = 8;
    public static final int LowBandwidthTrigger     = 9;
    public static final int PacketDrop              = 10;
    /**
     * RTPDepacketizer, RTPPacket and RTPPacketizer hold 11 to 13, while the lowercase rtp2h264,
     * rtp2tiff and rtpplay hold 111 to 113.
     */
    public static final int RTPDepacketizer         = 11;
    public static final int RTPPacket               = 12;
    public static final int RTPPacketizer           = 13;
    public static final int RTSPServer              = 14;
    public static final int Renderer                = 15;
    public static final int ScreenManager           = 16;
    public static final int VideoBitRate            = 17;
    public static final int VideoCapture            = 18;
    public static final int VideoCaptureData        = 19;
    /**
     * VideoPlayPipeline at 20 is a different id from video_pipeline at 161 and its capture and
     * render ids at 162 and 163.
     */
    public static final int VideoPlayPipeline       = 20;
    public static final int VideoPresenter          = 21;
    public static final int VideoRateController     = 22;
    public static final int acapture                = 23;
    public static final int acme                    = 24;
    public static final int android                 = 25;
    public static final int android_jni             = 26;
    public static final int unity_jni               = 27;
    public static final int aplay                   = 28;
    public static final int aroute                  = 29;
    public static final int assets                  = 30;
    /**
     * The ten ids from 31 to 40 all end in Dump and are contiguous, so a range check of 31 to 40
     * covers them, but it misses the other Dump-named ids at 43, 72, 73 and 153.
     */
    public static final int audioAECAlignedInputFarEndDump = 31;
    public static final int audioAECAlignedInputNearEndDump = 32;
    public static final int audioAECInputFarEndDump = 33;
    public static final int audioAECInputNearEndDump = 34;
    public static final int audioAECOutputDump      = 35;
    public static final int audioAGCOutputDump      = 36;
    public static final int audioDecoderOutputDump  = 37;
    public static final int audioHPFInputDump       = 38;
    public static final int audioHPFOutputDump      = 39;
    public static final int audioNSOutputDump       = 40;
    public static final int audioRcvPipelineOut     = 41;
    public static final int audioTxPipelineIn       = 42;
    public static final int webrtcRtpDump           = 43;
    public static final int webrtcApmDebugRecording = 44;
    /**
     * audio_engine, audio_pipeline, audio_rec and audio_play hold 45 to 48; audiomode follows at
     * 49 without the underscore.
     */
    public static final int audio_engine            = 45;
    public static final int audio_pipeline          = 46;
    public static final int audio_rec               = 47;
    public static final int audio_play              = 48;
    public static final int audiomode               = 49;
    public static final int automator               = 50;
    public static final int avi                     = 51;
    public static final int avplay                  = 52;
    public static final int avrec                   = 53;
    public static final int cafe                    = 54;
    public static final int call_state              = 55;
    public static final int camera_mgr              = 56;
    public static final int circ                    = 57;
    public static final int connectivity            = 58;
    public static final int contacts                = 59;
    public static final int nativecalllog           = 60;
    public static final int cpu_ctrl                = 61;
    public static final int trigger_crash           = 62;
    public static final int d3d                     = 63;
    public static final int dns_resolver            = 64;
    public static final int dynamic_cfg             = 65;
    public static final int engine_capture          = 66;
    public static final int engine_render           = 67;
    public static final int fb                      = 68;
    public static final int file_transfer           = 69;
    public static final int force_idr               = 70;
    public static final int global_config           = 71;
    public static final int h264InDump              = 72;
    public static final int h264OutDump             = 73;
    public static final int h264_capture            = 74;
    public static final int h264_renderer           = 75;
    /**
     * http, http_details and http_mock hold 76 to 78; httpme at 195, http_stats_collector at 199
     * and http_request_test at 208 are far from that run.
     */
    public static final int http                    = 76;
    public static final int http_details            = 77;
    public static final int http_mock               = 78;
    public static final int init                    = 79;
    public static final int ipc_comm                = 80;
    public static final int iphone                  = 81;
    public static final int jingle                  = 82;
    public static final int local_storage           = 83;
    /**
     * logA, logB and logInternal hold 84 to 86, while log_reporter sits at 202.
     */
    public static final int logA                    = 84;
    public static final int logB                    = 85;
    public static final int logInternal             = 86;
    /**
     * lua and lua_gl hold 87 and 88; lua_script is separate at 186.
     */
    public static final int lua                     = 87;
    public static final int lua_gl                  = 88;
    public static final int messaging               = 89;
    /**
     * muxer 90 and demuxer 91 are distinct from mp4_muxer 182 and mp4_demuxer 183.
     */
    public static final int muxer                   = 90;
    public static final int demuxer                 = 91;
    public static final int video_playback          = 92;
    public static final int network                 = 93;
    public static final int p2p                     = 94;
    public static final int phone_formatter         = 95;
    public static final int pipeline                = 96;
    public static final int pj                      = 97;
    public static final int postcall                = 98;
    public static final int pr                      = 99;
    public static final int product                 = 100;
    public static final int profile_encoder         = 101;
    public static final int profile_packetizer      = 102;
    public static final int profile_rotation        = 103;
    public static final int property_tree           = 104;
    public static final int protobuf                = 105;
    public static final int python_bindings         = 106;
    public static final int python_client           = 107;
    public static final int python_system           = 108;
    public static final int qosctrl                 = 109;
    public static final int tngaccessor             = 110;
    public static final int rtp2h264                = 111;
    public static final int rtp2tiff                = 112;
    public static final int rtpplay                 = 113;
    public static final int s1                      = 114;
    public static final int server_owned_config     = 115;
    public static final int server_owned_impl_selector = 116;
    /**
     * The sdk_ ids from sdk_session to sdk_http_cmd run contiguously from 117 to 124, but
     * sdk_testing_client at 196 lies outside that range.
     */
    public static final int sdk_session             = 117;
    public static final int sdk_impl                = 118;
    public static final int sdk_support             = 119;
    public static final int sdk_support_sm          = 120;
    public static final int sdk_token_fetcher       = 121;
    public static final int sdk_upload              = 122;
    public static final int sdk_message_send        = 123;
    public static final int sdk_http_cmd            = 124;
    public static final int sns                     = 125;
    public static final int soundeff                = 126;
    public static final int spotify                 = 127;
    public static final int state_machine           = 128;
    /**
     * stats at 129 is not related by value to stats_collector 198 or http_stats_collector 199.
     */
    public static final int stats                   = 129;
    public static final int stopwatch               = 130;
    public static final int stress_test             = 131;
    /**
     * The eleven swift_ ids run contiguously from 132 to 142, so a range check of 132 to 142
     * selects exactly them.
     */
    public static final int swift_call_state        = 132;
    public static final int swift_client            = 133;
    public static final int swift_server_locator    = 134;
    public static final int swift_server_locator_network = 135;
    public static final int swift_common            = 136;
    public static final int swift_ctrl_packet       = 137;
    public static final int swift_data_packet       = 138;
    public static final int swift_server            = 139;
    public static final int swift_server_list_mgr   = 140;
    public static final int swift_server_routing_table = 141;
    public static final int swift_state_machine     = 142;
    public static final int tango_client            = 143;
    public static final int tango_push              = 144;
    public static final int telephony               = 145;
    /**
     * test, testing and testing_notice are three distinct ids from 146 to 148; stress_test is at
     * 131.
     */
    public static final int test                    = 146;
    public static final int testing                 = 147;
    public static final int testing_notice          = 148;
    /**
     * thread_pool, thread_post and thread_prio hold 149 to 151.
     */
    public static final int thread_pool             = 149;
    public static final int thread_post             = 150;
    public static final int thread_prio             = 151;
    public static final int tiff                    = 152;
    public static final int tngdump                 = 153;
    public static final int tngparser               = 154;
    public static final int two_way_view            = 155;
    public static final int udp_sender              = 156;
    public static final int util                    = 157;
    public static final int ui_state                = 158;
    public static final int vcapture                = 159;
    public static final int vgood                   = 160;
    public static final int video_pipeline          = 161;
    public static final int video_pipeline_capture  = 162;
    public static final int video_pipeline_render   = 163;
    public static final int video_ringback          = 164;
    public static final int videoprep               = 165;
    public static final int vmail                   = 166;
    public static final int vplay                   = 167;
    public static final int webRTC                  = 168;
    public static final int welcome                 = 169;
    public static final int widget                  = 170;
    /**
     * win_engine, win_msg, win_phone and win_ui hold 171 to 174.
     */
    public static final int win_engine              = 171;
    public static final int win_msg                 = 172;
    public static final int win_phone               = 173;
    public static final int win_ui                  = 174;
    public static final int xmitter                 = 175;
    public static final int auth_token              = 176;
    public static final int dispatcher_thread       = 177;
    public static final int store                   = 178;
    public static final int tc                      = 179;
    public static final int game                    = 180;
    public static final int transcoder              = 181;
    public static final int mp4_muxer               = 182;
    public static final int mp4_demuxer             = 183;
    public static final int audio_track             = 184;
    public static final int video_track             = 185;
    public static final int lua_script              = 186;
    public static final int recommend               = 187;
    public static final int voip_socket             = 188;
    public static final int voip_background         = 189;
    public static final int facade                  = 190;
    public static final int tango_media_state       = 191;
    /**
     * ios_run_loop_observer is declared before aec_controller but holds 193 while aec_controller
     * holds 192, so code must go by each constant's value, never by its position in the class.
     */
    public static final int ios_run_loop_observer   = 193;
    public static final int aec_controller          = 192;
    /**
     * From 194 the values again rise by one per line, with no gaps up to the end of the class.
     */
    public static final int appengine               = 194;
    public static final int httpme                  = 195;
    public static final int sdk_testing_client      = 196;
    public static final int tango_testing_client    = 197;
    public static final int stats_collector         = 198;
    public static final int http_stats_collector    = 199;
    public static final int moai                    = 200;
    public static final int videophone              = 201;
    public static final int log_reporter            = 202;
    public static final int ui_thread_dispatcher    = 203;
    public static final int atm                     = 204;
    public static final int externalapp_info        = 205;
    public static final int game_service            = 206;
    public static final int bi_events_logging       = 207;
    /**
     * 208 is the highest value and there are 209 constants in all, so a table indexed by these ids
     * needs length 209.
     */
    public static final int http_request_test       = 208;
}
