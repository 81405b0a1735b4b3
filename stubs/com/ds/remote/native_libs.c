/*
 * Stand-in for the native libraries of the hub's infrared library (libHbgRemoteComm, libArc_Ide,
 * libArc_proc), which AddAirAutoActivity loads in a static block before it uses com.ds.remote.
 * The project doesn't ship them, and their work is done in Java by the stand-in classes beside
 * this file (Device, Public, SerialPortService), so each library built from this file is empty:
 * it only lets System.loadLibrary find a library of that name. The build compiles it with the
 * host's gcc into target/native/ (one copy per name), and the tests get that folder as
 * java.library.path.
 */
const char ds_remote_stand_in[] = "infrared library stand-in: no native code";
