/*
 * 播放服务的 Binder 接口（按 AIDL 工具生成的样子手写）
 */
package com.valravex.music;

import com.valravex.music.bean.Music;

/**
 * The playback service's cross-process interface; any method may throw RemoteException when the
 * transport fails or the other process has died. Callers obtain an instance through
 * Stub.asInterface, and the service side extends Stub and implements the 27 methods declared
 * below.
 */
public interface IMusicService extends android.os.IInterface {

    /**
     * The service-side base class. A subclass implements the interface methods, and Binder hands
     * each incoming call to onTransact, which unpacks the arguments, calls the method and packs
     * the result. Because the Stub attaches itself under DESCRIPTOR, a caller in the same process
     * that goes through asInterface receives this object directly and skips parceling.
     */
    public static abstract class Stub extends android.os.Binder implements com.valravex.music.IMusicService {
        /**
         * The interface token that the Proxy writes at the head of every request and the Stub
         * checks. Both sides must use the same string, and INTERFACE_TRANSACTION reports it back.
         */
        private static final java.lang.String DESCRIPTOR = "com.valravex.music.IMusicService";

        public Stub() {
            // Registers this object as the local IInterface for DESCRIPTOR, which is what
            // queryLocalInterface later returns to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns any binder into the interface. Null gives null. A binder in this process whose
         * registered descriptor matches returns the Stub itself. Any other binder, typically one
         * from another process, is wrapped in a new Proxy that marshals each call through
         * transact.
         */
        public static com.valravex.music.IMusicService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // If a local object is registered under this descriptor but does not implement the
            // interface, it falls through to the Proxy path.
            if (((iin != null) && (iin instanceof com.valravex.music.IMusicService))) {
                return ((com.valravex.music.IMusicService) iin);
            }
            return new com.valravex.music.IMusicService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the descriptor query without a token check, because here the caller is
                // asking which interface this binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getCurrentPosition: {
                    // Throws SecurityException if the parcel's leading token is not DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    long _result = this.getCurrentPosition();
                    // The no-exception header must come before the result, because the Proxy's
                    // readException consumes it before reading the value.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(descriptor);
                    long _result = this.getDuration();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(descriptor);
                    // Read as a long to match the Proxy's writeLong in seekTo; reading it with any
                    // other width would misread the parcel.
                    long _arg0 = data.readLong();
                    this.seekTo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.play(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playPlaylist: {
                    data.enforceInterface(descriptor);
                    // The list arrives as a typed list of Music built through Music.CREATOR,
                    // followed by the start index, which is the same order playPlaylist writes
                    // them.
                    java.util.List<Music> _arg0 = data.createTypedArrayList(Music.CREATOR);
                    int _arg1 = data.readInt();
                    this.playPlaylist(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePlaylist: {
                    data.enforceInterface(descriptor);
                    java.util.List<Music> _arg0 = data.createTypedArrayList(Music.CREATOR);
                    this.updatePlaylist(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeFromQueue: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.removeFromQueue(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playMusic: {
                    data.enforceInterface(descriptor);
                    // A nullable Music starts with a presence int. A 0 means null with no body
                    // following; any other value means a Music body follows. This is the layout
                    // that writeMusic produces and readMusic reads.
                    Music _arg0 = (0 != data.readInt()) ? Music.CREATOR.createFromParcel(data) : null;
                    this.playMusic(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playPause: {
                    data.enforceInterface(descriptor);
                    // Calls with no arguments still carry the token, which is all that call()
                    // writes before transacting.
                    this.playPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(descriptor);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(descriptor);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_next: {
                    data.enforceInterface(descriptor);
                    this.next();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_prev: {
                    data.enforceInterface(descriptor);
                    this.prev();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayingMusic: {
                    data.enforceInterface(descriptor);
                    Music _result = this.getPlayingMusic();
                    reply.writeNoException();
                    // The result goes out with the same presence flag, so a null playing track
                    // reaches the caller as null.
                    writeMusic(reply, _result);
                    return true;
                }
                case TRANSACTION_position: {
                    data.enforceInterface(descriptor);
                    int _result = this.position();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isPause: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isPause();
                    reply.writeNoException();
                    // Booleans travel as the int 1 or 0, and the Proxy turns any nonzero value
                    // back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getSongName: {
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getSongName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSongArtist: {
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.getSongArtist();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getNextMusic: {
                    data.enforceInterface(descriptor);
                    Music _result = this.getNextMusic();
                    reply.writeNoException();
                    writeMusic(reply, _result);
                    return true;
                }
                case TRANSACTION_AudioSessionId: {
                    data.enforceInterface(descriptor);
                    int _result = this.AudioSessionId();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPlayList: {
                    data.enforceInterface(descriptor);
                    java.util.List<Music> _result = this.getPlayList();
                    reply.writeNoException();
                    // Matches createTypedArrayList(Music.CREATOR) in the Proxy's getPlayList.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_setPlayIndex: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.setPlayIndex(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearQueue: {
                    data.enforceInterface(descriptor);
                    this.clearQueue();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLoopMode: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    this.setLoopMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showDesktopLyric: {
                    data.enforceInterface(descriptor);
                    // The boolean argument is decoded from the int that the Proxy's
                    // showDesktopLyric sends through callInt.
                    boolean _arg0 = (0 != data.readInt());
                    this.showDesktopLyric(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_nextPlay: {
                    data.enforceInterface(descriptor);
                    Music _arg0 = (0 != data.readInt()) ? Music.CREATOR.createFromParcel(data) : null;
                    this.nextPlay(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Binder's base onTransact covers its standard system codes and returns false
                    // for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Writes a nullable Music as a presence int: 1 followed by the Music's own parcel form, or
         * just 0. writeToParcel gets flags 0. The Stub uses this for results and the Proxy uses it
         * for arguments.
         */
        static void writeMusic(android.os.Parcel parcel, Music music) {
            if ((music != null)) {
                parcel.writeInt(1);
                music.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * The inverse of writeMusic. It reads the presence int and only then builds a Music
         * through its CREATOR, so reader and writer must stay in step.
         */
        static Music readMusic(android.os.Parcel parcel) {
            return (0 != parcel.readInt()) ? Music.CREATOR.createFromParcel(parcel) : null;
        }

        /**
         * The client-side implementation around the remote binder. Each method packs the token and
         * arguments into a request parcel, calls transact with that method's code, then unpacks
         * the reply. The helpers call, callInt, callMusic and query hold the shared parcel
         * handling for the common call shapes.
         */
        private static class Proxy implements com.valravex.music.IMusicService {
            /**
             * The binder of the Stub on the other side. Every method sends its transaction through
             * it, and asBinder returns it rather than this proxy.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            // 无参数、无返回值的调用
            private void call(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the calling thread blocks until the
                    // remote method returns and the reply is filled in.
                    mRemote.transact(code, _data, _reply, 0);
                    // Consumes the header that the Stub wrote with writeNoException, or rethrows
                    // the exception the remote side recorded there instead.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // 一个 int 参数、无返回值的调用
            private void callInt(int code, int arg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes straight after the token. This matches the single readInt in
                    // the Stub cases for play, removeFromQueue, setPlayIndex, setLoopMode and
                    // showDesktopLyric.
                    _data.writeInt(arg);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // 一个 Music 参数、无返回值的调用
            private void callMusic(int code, Music music) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The nullable argument is written with writeMusic's presence flag. The inline
                    // check in the Stub's playMusic and nextPlay cases reads it back.
                    writeMusic(_data, music);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // 无参数、取回结果的调用（结果留在 reply 中，由调用方读取并回收）
            private android.os.Parcel query(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return _reply;
                } catch (android.os.RemoteException | RuntimeException e) {
                    _reply.recycle();
                    throw e;
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public long getCurrentPosition() throws android.os.RemoteException {
                // The pattern for every getter: query leaves the reply positioned at the result,
                // the getter reads it with the matching type, and finally recycles the reply even
                // if the read throws.
                android.os.Parcel _reply = query(Stub.TRANSACTION_getCurrentPosition);
                try {
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public long getDuration() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_getDuration);
                try {
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void seekTo(long ms) throws android.os.RemoteException {
                // Builds its parcels inline because none of the helpers takes a long argument;
                // otherwise the steps are the same as in callInt.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(ms);
                    mRemote.transact(Stub.TRANSACTION_seekTo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void play(int position) throws android.os.RemoteException {
                callInt(Stub.TRANSACTION_play, position);
            }

            @Override
            public void playPlaylist(java.util.List<Music> playlist, int index) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The list goes first and then the index, because the Stub reads them in that
                    // order; swapping these two writes would garble both.
                    _data.writeTypedList(playlist);
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_playPlaylist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updatePlaylist(java.util.List<Music> playlist) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same list encoding as playPlaylist, without the trailing index.
                    _data.writeTypedList(playlist);
                    mRemote.transact(Stub.TRANSACTION_updatePlaylist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFromQueue(int position) throws android.os.RemoteException {
                callInt(Stub.TRANSACTION_removeFromQueue, position);
            }

            @Override
            public void playMusic(Music music) throws android.os.RemoteException {
                callMusic(Stub.TRANSACTION_playMusic, music);
            }

            @Override
            public void playPause() throws android.os.RemoteException {
                call(Stub.TRANSACTION_playPause);
            }

            @Override
            public void stop() throws android.os.RemoteException {
                call(Stub.TRANSACTION_stop);
            }

            @Override
            public void pause() throws android.os.RemoteException {
                call(Stub.TRANSACTION_pause);
            }

            @Override
            public void next() throws android.os.RemoteException {
                call(Stub.TRANSACTION_next);
            }

            @Override
            public void prev() throws android.os.RemoteException {
                call(Stub.TRANSACTION_prev);
            }

            @Override
            public Music getPlayingMusic() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_getPlayingMusic);
                try {
                    // The nullable result is read with readMusic, which pairs with writeMusic in
                    // the Stub's getPlayingMusic case.
                    return readMusic(_reply);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int position() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_position);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean isPause() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_isPause);
                try {
                    // Nonzero means true, matching the 1 or 0 that the Stub writes for isPause.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_isPlaying);
                try {
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public java.lang.String getSongName() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_getSongName);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public java.lang.String getSongArtist() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_getSongArtist);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public Music getNextMusic() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_getNextMusic);
                try {
                    return readMusic(_reply);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int AudioSessionId() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_AudioSessionId);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public java.util.List<Music> getPlayList() throws android.os.RemoteException {
                android.os.Parcel _reply = query(Stub.TRANSACTION_getPlayList);
                try {
                    // Rebuilds the list through Music.CREATOR from what the Stub wrote with
                    // writeTypedList.
                    return _reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setPlayIndex(int index) throws android.os.RemoteException {
                callInt(Stub.TRANSACTION_setPlayIndex, index);
            }

            @Override
            public void clearQueue() throws android.os.RemoteException {
                call(Stub.TRANSACTION_clearQueue);
            }

            @Override
            public void setLoopMode(int loopmode) throws android.os.RemoteException {
                callInt(Stub.TRANSACTION_setLoopMode, loopmode);
            }

            @Override
            public void showDesktopLyric(boolean show) throws android.os.RemoteException {
                // No helper takes a boolean, so the flag is sent as 1 or 0 through callInt, and
                // the Stub compares it with 0.
                callInt(Stub.TRANSACTION_showDesktopLyric, show ? 1 : 0);
            }

            @Override
            public void nextPlay(Music music) throws android.os.RemoteException {
                callMusic(Stub.TRANSACTION_nextPlay, music);
            }
        }

        /**
         * One transaction code per interface method, counted up from FIRST_CALL_TRANSACTION in
         * declaration order, from 0 to 26. Stub and Proxy dispatch on these numbers alone, so a
         * client and a service must agree on every value. Inserting a method in the middle shifts
         * every later code.
         */
        static final int TRANSACTION_getCurrentPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getDuration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_seekTo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_playPlaylist = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_updatePlaylist = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_removeFromQueue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_playMusic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_playPause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_next = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_prev = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getPlayingMusic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_position = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_isPause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getSongName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getSongArtist = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getNextMusic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_AudioSessionId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_getPlayList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_setPlayIndex = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_clearQueue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_setLoopMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_showDesktopLyric = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_nextPlay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    }

    /**
     * The service contract. The methods are listed in the same order as the transaction codes
     * above, from getCurrentPosition at offset 0 to nextPlay at offset 26.
     */
    public long getCurrentPosition() throws android.os.RemoteException;

    public long getDuration() throws android.os.RemoteException;

    public void seekTo(long ms) throws android.os.RemoteException;

    public void play(int position) throws android.os.RemoteException;

    public void playPlaylist(java.util.List<Music> playlist, int index) throws android.os.RemoteException;

    public void updatePlaylist(java.util.List<Music> playlist) throws android.os.RemoteException;

    public void removeFromQueue(int position) throws android.os.RemoteException;

    public void playMusic(Music music) throws android.os.RemoteException;

    public void playPause() throws android.os.RemoteException;

    public void stop() throws android.os.RemoteException;

    public void pause() throws android.os.RemoteException;

    public void next() throws android.os.RemoteException;

    public void prev() throws android.os.RemoteException;

    public Music getPlayingMusic() throws android.os.RemoteException;

    public int position() throws android.os.RemoteException;

    public boolean isPause() throws android.os.RemoteException;

    public boolean isPlaying() throws android.os.RemoteException;

    public java.lang.String getSongName() throws android.os.RemoteException;

    public java.lang.String getSongArtist() throws android.os.RemoteException;

    public Music getNextMusic() throws android.os.RemoteException;

    public int AudioSessionId() throws android.os.RemoteException;

    public java.util.List<Music> getPlayList() throws android.os.RemoteException;

    public void setPlayIndex(int index) throws android.os.RemoteException;

    public void clearQueue() throws android.os.RemoteException;

    public void setLoopMode(int loopmode) throws android.os.RemoteException;

    public void showDesktopLyric(boolean show) throws android.os.RemoteException;

    public void nextPlay(Music music) throws android.os.RemoteException;
}
