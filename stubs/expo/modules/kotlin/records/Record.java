// Stand-in for the Expo modules core's Record: an argument object built from a script object by
// its @Field fields (see unnamed.TypeConversions).
package expo.modules.kotlin.records;

public interface Record {
}
