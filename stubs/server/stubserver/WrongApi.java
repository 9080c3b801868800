/* Stand-in study server, part of stubs/server (see StudyServer): the endpoints of one area of the app. */
package stubserver;

class WrongApi {
    static void register(StudyServer s) {
    }
}
