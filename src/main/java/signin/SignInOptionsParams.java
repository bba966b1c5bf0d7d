package signin;

/**
 * The last parameter of SignInOptions' constructor. It has no members, as nothing reads one.
 */
final class SignInOptionsParams {
}
