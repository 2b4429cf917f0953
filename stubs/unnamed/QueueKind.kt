// Stand-in for the Expo modules core's queue kind (decompiled name): the same thing as Queue.
package unnamed

typealias QueueKind = expo.modules.kotlin.functions.Queue
