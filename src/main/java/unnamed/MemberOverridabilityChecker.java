package unnamed;

/**
 * Compares two named candidates of equal name by {@link ClassUtils#isFinal}: 1 when it holds for
 * both, 2 when it holds for one of them, 3 otherwise.
 */
public final class MemberOverridabilityChecker implements OverridabilityStrategy {
  @Override
  public final int getPriority() {
    return 3;
  }

  @Override
  public final int getOverridability(OverrideCandidate firstMember, OverrideCandidate secondMember, OverridabilityContext context) {
    // A pair that is not two NamedCandidates with equal names also yields 3, the same as two
    // non-final members.
    return secondMember instanceof NamedCandidate
        && firstMember instanceof NamedCandidate && ValueUtils.equal(((NamedCandidate) secondMember).getName(), ((NamedCandidate) firstMember).getName())
        ? (ClassUtils.isFinal((NamedCandidate) secondMember) && ClassUtils.isFinal((NamedCandidate) firstMember) ? 1
            : (ClassUtils.isFinal((NamedCandidate) secondMember) || ClassUtils.isFinal((NamedCandidate) firstMember) ? 2
            : 3)) : 3;
  }
}
