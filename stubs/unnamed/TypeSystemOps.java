// Stand-in for the Kotlin compiler's classic type-system helpers, over ConcreteType, FlexibleTypeRef and their kin.
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public final class TypeSystemOps {
    private static TypeConstructorImpl impl(TypeConstructorRef constructor) {
        return (TypeConstructorImpl) constructor;
    }

    public static ArgumentListRef asArgumentList(SimpleTypeRef type) {
        return type;
    }

    public static TypeParameterRef getParameter(TypeConstructorRef constructor, int index) {
        return constructor.getParameters().get(index);
    }

    public static int parameterCount(TypeConstructorRef constructor) {
        return constructor.getParameters().size();
    }

    public static Collection supertypes(TypeConstructorRef constructor) {
        return constructor.getSupertypes();
    }

    public static TypeArgumentsView typeArgumentsOf(TypeSystemOperations ops, SimpleTypeRef type) {
        return new TypeArgumentsView(ops, type);
    }

    public static TypeArgumentRef projectionOf(CapturedConstructor constructor) {
        return constructor.projection;
    }

    public static UnwrappedTypeRef createFlexibleType(TypeSystemOperations ops, PlainType lowerBound, PlainType upperBound) {
        return TypeConversions.flexibleType((ConcreteType) lowerBound, (ConcreteType) upperBound);
    }

    // Captured, intersection, integer-literal and error constructors can't be written in source.
    public static boolean isDenotable(TypeConstructorRef constructor) {
        return !(constructor instanceof CapturedConstructor) && !impl(constructor).has(TypeConstructorImpl.INTERSECTION | TypeConstructorImpl.INTEGER_LITERAL | TypeConstructorImpl.ERROR);
    }

    public static boolean isClassConstructor(TypeConstructorRef constructor) {
        return impl(constructor).has(TypeConstructorImpl.CLASS);
    }

    public static boolean isCommonFinalClass(TypeConstructorRef constructor) {
        return isClassConstructor(constructor) && impl(constructor).has(TypeConstructorImpl.FINAL);
    }

    public static boolean isIntersection(TypeConstructorRef constructor) {
        return impl(constructor).has(TypeConstructorImpl.INTERSECTION);
    }

    public static boolean isIntegerLiteral(TypeConstructorRef constructor) {
        return impl(constructor).has(TypeConstructorImpl.INTEGER_LITERAL);
    }

    public static boolean isAnyConstructor(TypeConstructorRef constructor) {
        return "kotlin.Any".equals(impl(constructor).name);
    }

    public static boolean isNothingConstructor(TypeConstructorRef constructor) {
        return "kotlin.Nothing".equals(impl(constructor).name);
    }

    public static boolean areEqualConstructors(TypeConstructorRef first, TypeConstructorRef second) {
        return Objects.equals(first, second);
    }

    public static boolean haveSameConstructor(SimpleTypeRef first, SimpleTypeRef second) {
        return Objects.equals(typeConstructor(first), typeConstructor(second));
    }

    // A flexible type becomes not-null in both bounds.
    public static TypeRef makeNotNull(TypeSystemOperations ops, TypeRef type) {
        FlexibleTypeRef flexibleType = asFlexibleType(type);
        if (flexibleType != null) {
            return createFlexibleType(ops, flexibleType.lowerBound.withNullability(false), flexibleType.upperBound.withNullability(false));
        }
        return withNullability((SimpleTypeRef) type, false);
    }

    public static ConcreteType withNullability(SimpleTypeRef type, boolean nullable) {
        return ((ConcreteType) type).withNullability(nullable);
    }

    public static boolean isNullableSimple(SimpleTypeRef type) {
        return type.isMarkedNullable();
    }

    public static boolean isMarkedNullable(TypeRef type) {
        return type.isMarkedNullable();
    }

    // An integer literal type's possible types are its constructor's supertypes.
    public static Set possibleTypes(TypeSystemOperations ops, SimpleTypeRef type) {
        // The compiler keeps an integer literal constructor's possible types apart from its
        // supertypes, which are Number and Comparable; this stub uses one list for both.
        return new LinkedHashSet<>(typeConstructor(type).supertypes);
    }

    public static ConcreteType asSimpleType(TypeRef type) {
        return type instanceof ConcreteType ? (ConcreteType) type : null;
    }

    public static ConcreteType toConcreteType(SimpleTypeRef type) {
        return (ConcreteType) type;
    }

    public static FlexibleTypeRef asFlexibleType(TypeRef type) {
        return type instanceof FlexibleTypeRef ? (FlexibleTypeRef) type : null;
    }

    public static DynamicTypeRef asDynamicType(TypeRef type) {
        return type instanceof DynamicTypeRef ? (DynamicTypeRef) type : null;
    }

    public static CapturedTypeRef asCapturedType(TypeSystemOperations ops, PlainType type) {
        return type instanceof CapturedTypeImpl ? (CapturedTypeImpl) type : null;
    }

    public static NotNullTypeWrapper asNotNullType(SimpleTypeRef type) {
        return type instanceof NotNullTypeWrapper ? (NotNullTypeWrapper) type : null;
    }

    public static UnwrappedTypeRef unwrap(TypeRef type) {
        return (UnwrappedTypeRef) type;
    }

    public static TypeConstructorImpl typeConstructor(SimpleTypeRef type) {
        return ((ConcreteType) type).constructor;
    }

    public static ConcreteType lowerBound(FlexibleTypeRef type) {
        return type.lowerBound;
    }

    public static ConcreteType upperBound(FlexibleTypeRef type) {
        return type.upperBound;
    }

    public static int argumentCount(TypeRef type) {
        return type.getArguments().size();
    }

    public static TypeArgumentRef getArgument(TypeRef type, int index) {
        return type.getArguments().get(index);
    }

    public static UnwrappedTypeRef argumentType(TypeSystemOperations ops, TypeArgumentRef argument) {
        return argument.type;
    }

    public static boolean isStarProjection(TypeArgumentRef argument) {
        return argument.star;
    }

    public static VarianceKind varianceOf(TypeArgumentRef argument) {
        return argument.variance;
    }

    public static void validateSimpleType(SimpleTypeRef type) {
        if (!(type instanceof ConcreteType)) {
            throw new IllegalArgumentException("Not a simple type: " + type);
        }
    }

    public static void validateTypeArguments(SimpleTypeRef type) {
        if (argumentCount(type) != parameterCount(typeConstructor(type))) {
            throw new IllegalStateException("Wrong number of type arguments: " + type);
        }
    }

    public static UnwrappedTypeRef capturedLowerType(CapturedTypeRef type) {
        return ((CapturedTypeImpl) type).lowerType;
    }

    public static CapturedConstructorRef capturedConstructorOf(CapturedTypeRef type) {
        return (CapturedConstructor) typeConstructor(type);
    }

    public static CaptureMode captureModeOf(CapturedTypeRef type) {
        return ((CapturedTypeImpl) type).mode;
    }

    // True when the captured projection's own type is not nullable.
    public static boolean isCapturedNotNull(CapturedTypeRef type) {
        return !((CapturedConstructor) typeConstructor(type)).projection.type.isMarkedNullable();
    }

    // A type names one classifier when it is not an error and has a declaration, or is captured,
    // definitely-not-null or an integer literal.
    public static boolean isSingleClassifierType(SimpleTypeRef type) {
        TypeConstructorImpl constructor = typeConstructor(type);
        return !constructor.has(TypeConstructorImpl.ERROR) && (constructor.declaration != null || type instanceof CapturedTypeImpl || type instanceof NotNullTypeWrapper || constructor.has(TypeConstructorImpl.INTEGER_LITERAL));
    }

    // True when an upper bound of the parameter mentions the constructor, itself or in its arguments.
    public static boolean dependsOnConstructor(TypeParameterRef parameter, TypeConstructorRef constructor) {
        for (TypeRef bound : parameter.upperBounds) {
            if (mentions(bound, constructor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean mentions(TypeRef type, TypeConstructorRef constructor) {
        if (Objects.equals(type.getConstructor(), constructor)) {
            return true;
        }
        for (TypeArgumentRef argument : type.getArguments()) {
            if (!argument.star && mentions(argument.type, constructor)) {
                return true;
            }
        }
        return false;
    }
}
