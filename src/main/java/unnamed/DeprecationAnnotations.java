/*
 * Builds a synthetic Deprecated annotation value by value. The result holds a message, a level
 * enum entry and a nested ReplaceWith annotation made of the given expression and an empty imports
 * array. The argument names come from the shared Identifier constants below.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;

public abstract class DeprecationAnnotations {
    public static final Identifier messageKey = Identifier.of("message");
    public static final Identifier replaceWithKey = Identifier.of("replaceWith");

    public static final Identifier levelKey = Identifier.of("level");
    public static final Identifier expressionKey = Identifier.of("expression");
    public static final Identifier importsKey = Identifier.of("imports");

    /**
     * The level string is used verbatim as the enum entry name, and both annotations are created
     * against the same module.
     */
    public static final BuiltAnnotation createDeprecatedAnnotation(ModuleInfo module, String message, String expression, String level) {
        QualifiedName replaceWithFqName = BuiltinNames.replaceWith;
        StringConstant expressionValue = new StringConstant(expression);

        // The imports argument is an array constant over the shared empty list, so the generated
        // ReplaceWith always lists no imports.
        ModuleLambda importsValue = new ModuleLambda(module, 0);
        EmptyListHolder importsList = EmptyListHolder.INSTANCE;

        ArrayConstant importsArrayValue = new ArrayConstant(importsList, importsValue);
        Pair[] replaceWithPairs = {
            new Pair(expressionKey, expressionValue),
            new Pair(importsKey, importsArrayValue)
        };
        Map replaceWithMap = PairMaps.mapOf(replaceWithPairs);
        BuiltAnnotation replaceWithAnnotation = new BuiltAnnotation(module, replaceWithFqName, replaceWithMap);

        QualifiedName deprecatedFqName = BuiltinNames.deprecated;
        StringConstant messageValue = new StringConstant(message);
        // The nested ReplaceWith annotation is wrapped as a constant so that it can be stored as
        // an ordinary argument value of Deprecated.
        AnnotationConstant replaceWithValue = new AnnotationConstant((Object) replaceWithAnnotation);
        QualifiedName levelFqName = BuiltinNames.deprecationLevel;

        // The enum's class reference splits the qualified name into its parent and its short name;
        // for example, a name a.b.Level gives parent a.b and short name Level.
        ClassRef levelClassId = new ClassRef(levelFqName.parent(), levelFqName.path.shortName());
        Identifier levelValue = Identifier.of(level);
        EnumConstant levelEnumValue = new EnumConstant(levelClassId, levelValue);
        Pair[] deprecatedPairs = {
            new Pair(messageKey, messageValue),
            new Pair(replaceWithKey, replaceWithValue),
            new Pair(levelKey, levelEnumValue)
        };
        Map deprecatedMap = PairMaps.mapOf(deprecatedPairs);
        return new BuiltAnnotation(module, deprecatedFqName, deprecatedMap);
    }
}
