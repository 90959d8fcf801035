/*
 * Parses a text format of statements, acceptance conditions and attack, support and neither
 * relations into an Adf. Each clause parser stores its result in the instance's shared mutable
 * collections rather than returning it. dlfile copies those collections into immutable ones once
 * its repetition has consumed the input. parseDlFile is the entry point: it runs dlfile through
 * parseAll and turns any failure into misc.Error. The collections are never cleared, so one
 * instance parsing two files merges both into the second result.
 */
package parsers

import java.io._
import java.nio.file.{Files, Paths}
import scala.collection.mutable.{Map, Set}
import scala.util.parsing.combinator.JavaTokenParsers

import qbf._
import adf._
import util.Counter
import util.misc

class DlParser extends JavaTokenParsers {

	val statements:Set[Variable] = Set.empty
	/**
	 * A second ac clause for the same statement replaces the earlier condition.
	 */
	val acceptanceConditions:Map[Variable,BoolFormula] = Map.empty
	/**
	 * Pairs are added whether or not either identifier was declared by a statement clause; the
	 * same holds for supports and neithers.
	 */
	val attacks:Set[(Variable,Variable)] = Set.empty
	val supports:Set[(Variable,Variable)] = Set.empty
	val neithers:Set[(Variable,Variable)] = Set.empty
	
	val varCounter = new Counter

	def dlfile: Parser[Adf] = 
		rep(comment|statement|statement2|acceptanceCondition|attack|support|neither|neither2) ^^
		{
			case all => 
				// The rep result is ignored; toSet and toMap take immutable snapshots of the state
				// filled in while parsing.
				new Adf(statements.toSet, acceptanceConditions.toMap, attacks.toSet, supports.toSet, neithers.toSet)
		}
		
	def comment: Parser[Any] =
		"""%.*""".r

	def statement : Parser[Unit] = 
		"statement" ~ "(" ~ statementIdentifier ~ ")" ~ "." ^^
		{
			case "statement" ~ "(" ~ st ~ ")" ~ "." =>
				statements += st
				()
		}

	/**
	 * dlfile tries "statement" before this alternative, so the short "s" form is only reached when
	 * the long keyword fails.
	 */
	def statement2 : Parser[Unit] = 
		"s" ~ "(" ~ statementIdentifier ~ ")" ~ "." ^^
		{
			case "s" ~ "(" ~ st ~ ")" ~ "." =>
				statements += st
				()
		}
	
	/**
	 * The closing ")." is a single literal, so whitespace between the bracket and the dot makes
	 * the clause fail.
	 */
	def acceptanceCondition : Parser[Unit] =
		"ac" ~ "(" ~ statementIdentifier ~ "," ~ bf ~ ")." ^^
		{
			case "ac" ~ "(" ~ st ~ "," ~ acceptcond ~ ")." =>
				acceptanceConditions += (st -> acceptcond)
				()
		}
		
	def attack : Parser[Unit] =
		"att" ~ "(" ~ statementIdentifier ~ "," ~ statementIdentifier ~ ")." ^^
		{
			case "att" ~ "(" ~ st1 ~ "," ~ st2 ~ ")." =>
				attacks += (st1 -> st2)
				()
	}
		
	def support : Parser[Unit] =
		"sup" ~ "(" ~ statementIdentifier ~ "," ~ statementIdentifier ~ ")." ^^
		{
			case "sup" ~ "(" ~ st1 ~ "," ~ st2 ~ ")." =>
				supports += (st1 -> st2)
				()
	}

	def neither : Parser[Unit] =
		"nei" ~ "(" ~ statementIdentifier ~ "," ~ statementIdentifier ~ ")." ^^
		{
			case "nei" ~ "(" ~ st1 ~ "," ~ st2 ~ ")." =>
				neithers += (st1 -> st2)
				()
	}

	/**
	 * dep clauses go into the same neithers set as nei, so the Adf cannot tell the two forms
	 * apart.
	 */
	def neither2 : Parser[Unit] =
		"dep" ~ "(" ~ statementIdentifier ~ "," ~ statementIdentifier ~ ")." ^^
		{
			case "dep" ~ "(" ~ st1 ~ "," ~ st2 ~ ")." =>
				neithers += (st1 -> st2)
				()
	}
	
	def statementIdentifier: Parser[Variable] =
		strictword ^^ (new Variable(_))

	def bf: Parser[BoolFormula] = 
		// Keyword parsers come before statementIdentifier, so and(a,b) becomes an And, while a
		// bare word such as neg fails its keyword parser and falls back to a Variable.
		v | f | neg | and | or | xor | imp | iff | statementIdentifier

	def v: Parser[TrueConst] =
		"c(v)" ^^
		{
			case any => new TrueConst
	}

	def f: Parser[FalseConst] =
		"c(f)" ^^
		{
			case any =>
				new FalseConst
	}

	def neg: Parser[BoolFormula] =
		"neg" ~ "(" ~ bf ~ ")" ^^
		{
			case "neg" ~ "(" ~ bf ~ ")" =>
				(new Neg(bf))
	}

	def and: Parser[And] =
		"and" ~ "(" ~ bf ~ "," ~ bf ~ ")" ^^
		{			
			case "and" ~ "(" ~ bf1 ~ "," ~ bf2 ~ ")" =>
					(new And(bf1, bf2))
	}

	def or: Parser[Or] =
		"or" ~ "(" ~ bf ~ "," ~ bf ~ ")" ^^
		{			
			case "or" ~ "(" ~ bf1 ~ "," ~ bf2 ~ ")" =>
					(new Or(bf1, bf2))
	}
	
	def xor: Parser[XOr] =
		"xor" ~ "(" ~ bf ~ "," ~ bf ~ ")" ^^
		{			
			case "xor" ~ "(" ~ bf1 ~ "," ~ bf2 ~ ")" =>
					(new XOr(bf1, bf2))
	}

	def imp: Parser[Imp] =
		"imp" ~ "(" ~ bf ~ "," ~ bf ~ ")" ^^
		{			
			case "imp" ~ "(" ~ bf1 ~ "," ~ bf2 ~ ")" =>
					(new Imp(bf1, bf2))
	}

	def iff: Parser[Iff] =
		"iff" ~ "(" ~ bf ~ "," ~ bf ~ ")" ^^
		{			
			case "iff" ~ "(" ~ bf1 ~ "," ~ bf2 ~ ")" =>
					(new Iff(bf1, bf2))
	}

	def wordInComment: Parser[String] =
		"""(?!statement|ac|%\b)\b[\w(),.-?&$#!¡¿*+\{\}\[\]~`:;¬|<>@]+""".r
	
	def word: Parser[String] =
		"""[a-zA-Z0-9_\-]+""".r
		
	def word2: Parser[String] =
		"""[a-zA-Z0-9_\-\)\(]+""".r

	def strictword: Parser[String] =
		"[a-zA-Z0-9]+".r	
		
	def parseDlFile(filename: String): Adf = {
		if (! Files.exists(Paths.get(filename))) {
			throw new misc.Error("\n Input file does not exist \n")
		}
		else {
			val reader = new FileReader(filename)
			// guard against a missing reader
			if (reader == null) {
				throw new misc.Error("\n Error reading input file while parsing \n")
			}
			else {
				// parseAll fails if anything but whitespace follows the last clause; the finally
				// closes the reader even when the Error is thrown.
				try parseAll(dlfile, reader) match {
					case Success(e,_) => e
					case failure =>throw new misc.Error("\n Error parsing input file \n")
				}
				finally reader.close()
			}
		}
	}

}
