/*
 * Declares an empty class with no members or state.
 */
package progress

class RewardAdStub
